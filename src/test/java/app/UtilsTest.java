/*
 * Unit tests for the small utilities: copying and limiting byte streams, closing quietly,
 * normalizing strings, generic type tokens and formatting dates given in seconds. The test stream
 * gives at most 1000 bytes a read, so the copy code must loop until the end of the stream. The
 * date test sets the default time zone to UTC and restores it in finally, so other tests keep the
 * zone they started with.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import app.guava.ByteStreams;
import app.guava.Closeables;
import app.text.StringUtils;
import app.typetoken.TypeToken;
import app.util.DateFormatter;

public class UtilsTest {

    /** Bytes 0, 1, 2, ... given at most 1000 a read, as a socket does. */
    private static InputStream stream(int size) {
        byte[] bytes = new byte[size];
        // Each byte is the low 8 bits of its index, so values repeat every 256 bytes and byte i
        // can be checked as (byte) i.
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        return new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping len makes callers such as toByteArray loop; 100000 bytes arrive in 100
                // reads.
                return super.read(b, off, Math.min(len, 1000));
            }
        };
    }

    @Test
    public void byteStreamsReadWholeStreamsOrUpToTheLimit() throws IOException {
        byte[] all = ByteStreams.toByteArray(stream(100000));
        assertEquals(100000, all.length);
        // The last byte sits at its own index, which shows that no chunk was dropped or repeated
        // between reads.
        assertEquals((byte) 99999, all[99999]);
        assertEquals(0, ByteStreams.toByteArray(stream(0)).length);
        InputStream limited = ByteStreams.limit(stream(100), 10);
        // After mark, skip 4 and reset, skipping 3 must leave the 7 bytes 3 to 9; if reset did not
        // also restore the limit's count, only 10 - 4 - 3 = 3 would remain.
        limited.mark(100);
        assertEquals(4, limited.skip(4));
        limited.reset();
        assertEquals(3, limited.skip(3));
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7, 8, 9}, ByteStreams.toByteArray(limited));
    }

    @Test
    public void closeQuietlyLogsAFailingClose() {
        List<LogRecord> records = new ArrayList<>();
        Logger logger = Logger.getLogger(Closeables.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) { records.add(record); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(handler);
        Closeables.closeQuietly(new InputStream() {
            public int read() { return -1; }
            public void close() throws IOException { throw new IOException("disk gone"); }
        });
        // The handler is removed before the asserts, so a failing assert does not leave it
        // attached to the shared logger.
        logger.removeHandler(handler);
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertEquals("disk gone", records.get(0).getThrown().getMessage());
    }

    @Test
    public void normalizeLowerCasesAndTrims() {
        assertEquals("mail@site.com", StringUtils.normalize("  Mail@SITE.com "));
        // null gives an empty string rather than null.
        assertEquals("", StringUtils.normalize(null));
    }

    @Test
    public void typeTokenKeepsTheGenericType() {
        // The empty anonymous subclass body is needed, because the token takes List<String> from
        // it.
        TypeToken<List<String>> token = new TypeToken<List<String>>() { };
        assertEquals(List.class, token.getRawType());
        assertEquals("java.util.List<java.lang.String>", token.toString());
        // Tokens compare by their full type: one built from the same Type is equal, but the raw
        // List token is not.
        assertEquals(TypeToken.get(token.getType()), token);
        assertNotEquals(TypeToken.get(List.class), token);
    }

    @Test
    public void dateFormatterFormatsSeconds() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400 s is one day, plus 13 h 5 min 9 s, so 133509 s after the epoch is 1970-01-02
            // 13:05:09 in UTC; the values are seconds, not milliseconds.
            long seconds = 86400 + 13 * 3600 + 5 * 60 + 9;
            assertEquals("1970-01-02", DateFormatter.formatDate(seconds));
            assertEquals("13:05", DateFormatter.formatTime(seconds));
            assertEquals("1970-01-02 13:05:09", DateFormatter.formatDateTime(seconds));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
