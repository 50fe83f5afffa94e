/*
 * Closes an input stream without letting an IOException escape: a null stream is ignored and a
 * failing close is only logged as a warning.
 */
package app.guava;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Closeables {

    private static final Logger logger = Logger.getLogger(Closeables.class.getName());

    private Closeables() {
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // The log record names a fixed source class and method rather than this class.
                logger.logp(Level.WARNING, "com.google.common.io.Closeables", "close",
                        "IOException thrown while closing Closeable.", e);
            }
        }
    }
}
