package unnamed;

import java.nio.ByteOrder;

/**
 * Picks the byte access strategy for this platform and reads little-endian values from byte arrays.
 */
public abstract class UnsafeAccess {

    /**
     * The byte access strategy chosen for this platform.
     */
    public static final Enum accessor;

    static {
        // Plain access is the fallback for every architecture other than amd64, and for any
        // Throwable thrown while probing, such as a SecurityException from getProperty.
        Enum unsafe = PlainByteAccess.INSTANCE;
        try {
            String architecture = System.getProperty("os.arch");
            if ("amd64".equals(architecture)) {
                unsafe = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                    ? UnsafeByteAccess.UNSAFE_LITTLE_ENDIAN : UnsafeByteAccess.UNSAFE_BIG_ENDIAN;
            }
        } catch (Throwable th) {
            // Keep the plain accessor
        }
        accessor = unsafe;
    }

    public static int readLittleEndianInt(int i, byte[] bs) {
        // Byte i is the least significant byte, and masking with 0xFF stops sign extension. For
        // example, bytes 01 02 03 04 give 0x04030201. The array needs bs.length > i + 3.
        return bs[i] & 0xFF | (bs[i + 1] & 0xFF) << 8 | (bs[i + 2] & 0xFF) << 16 | (bs[i + 3] & 0xFF) << 24;
    }

}
