/*
 * Discards every byte written and only counts them, so count ends up as the size the output would
 * have had.
 */
package unnamed;

import java.io.OutputStream;

public final class ByteCountingStream extends OutputStream {
    public long count;

    @Override
    public void write(int b) {
        this.count++;
    }

    @Override
    public void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The (off + len) < 0 test catches int overflow that could slip past the other bounds
        // checks.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += len;
    }
}
