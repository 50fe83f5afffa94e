/*
 * Input stream wrapper that lets at most a set number of bytes through: each read and skip is
 * clamped to the remaining count and lowers it, and at zero reads report end of stream. mark saves
 * the count so reset can restore it together with the wrapped stream's position.
 */
package app.guava;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends FilterInputStream {

    /**
     * -1 means no mark has been taken, and reset refuses to run in that state.
     */
    private long markPosition = -1;
    private long remaining;

     LimitedInputStream(InputStream in, long limit) {
        super(in);
        Preconditions.checkNotNull(in);
        remaining = limit;
    }

    @Override
    public final int available() throws IOException {
        // The minimum can never exceed in.available(), an int, so the cast keeps the value.
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        in.mark(readLimit);
        markPosition = remaining;
    }

    @Override
    public final int read() throws IOException {
        if (remaining == 0) {
            return -1;
        } else {
            int result = in.read();
            if (result != -1) {
                --remaining;
            }
            return result;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        } else if (markPosition == -1) {
            throw new IOException("Mark not set");
        } else {
            // 如果mark后，Stream的reset方法将会使得他重新定位到要读到的数据的起点
// reset 输入流重新定位在最后一次调用mark方法的位置。
            in.reset();
            remaining = markPosition;
        }
    }

    @Override
    public final long skip(long n) throws IOException {
        n = Math.min(n, remaining);
        long skipped = in.skip(n);
        remaining -= skipped;
        return skipped;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        } else {
            // E.g. with 100 bytes left, a 4096-byte request is cut to 100, so the caller never
            // gets bytes past the limit.
            len = (int) Math.min(len, remaining);
            int result = in.read(b, off, len);
            if (result != -1) {
                remaining -= result;
            }
            return result;
        }
    }
}
