/*
 * Output stream that discards everything written; the array forms only reject a null array.
 */
package app.guava;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {

    @Override
    public final void write(byte[] b) {
        Preconditions.checkNotNull(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        Preconditions.checkNotNull(b);
    }

    @Override
    public final void write(int b) {
    }

    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
