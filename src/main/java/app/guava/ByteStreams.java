/*
 * Reads an InputStream fully into one byte array by filling a queue of ever larger chunks and
 * joining them at the end, and wraps streams so they stop after a byte limit. toByteArray fills
 * chunks in order and hands the deque to concatBytes, which takes them from the front.
 */
package app.guava;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public final class ByteStreams {
    static {
        new NullOutputStream();
    }


    /**
     * Copies only totalLen bytes, so a last, partly filled chunk adds just its filled part; an
     * empty stream gives totalLen 0 and an empty array.
     */
    private static byte[] concatBytes(Deque<byte[]> buffers, int totalLen) {
        byte[] result = new byte[totalLen];
        int remaining = totalLen;
        while (remaining > 0) {
            byte[] buf = buffers.removeFirst();
            int bytesToCopy = Math.min(remaining, buf.length);
            int resultOffset = totalLen - remaining;
            System.arraycopy(buf, 0, result, resultOffset, bytesToCopy);
            remaining -= bytesToCopy;
        }
        return result;
    }

    public static InputStream limit(InputStream in, long limit) {
        return new LimitedInputStream(in, limit);
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        Deque<byte[]> bufs = new ArrayDeque<>(20);
        int totalLen = 0;
        // 分配初始内存：默认8192byte
        for (int bufSize = 8192; totalLen < 2147483639; bufSize = MathUtils.multiply(bufSize, 2)) {
            // 分配的内存为bufSize与剩余容量(2147483639 - totalLen)的最小值
            byte[] buf = new byte[Math.min(bufSize, 2147483639 - totalLen)];
            // 每次分配时，保存到队列中
            bufs.add(buf);
            // 存储块的偏移量
            int off = 0;
            // E.g. a 20000-byte input fills the 8192-byte chunk, reads 11808 bytes into the
            // 16384-byte chunk, then gets -1, so concatBytes joins 8192 and 11808 bytes.
            while (off < buf.length) {
                int r = in.read(buf, off, buf.length - off);
                if (r == -1) {
                    // 读到输入流的末尾
                    return concatBytes(bufs, totalLen);
                } else {
                    off += r;
                    totalLen += r;
                }
            }
        }

        // The byte cap was reached; one extra read shows whether the stream ended exactly there or
        // holds more than fits.
        if (in.read() == -1) {
            return concatBytes(bufs, 2147483639);
        } else {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
    }
}
