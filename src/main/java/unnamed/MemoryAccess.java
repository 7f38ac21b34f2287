/*
 * Holds a static OFFSET constant that the static initializer sets to zero.
 */
package unnamed;

import libcore.io.Memory;

public abstract class MemoryAccess {
    public static final int OFFSET;

    static {
        Class<Memory> memoryClass = Memory.class;
        OFFSET = 0;
    }
}
