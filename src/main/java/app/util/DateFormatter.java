package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    // Preloads the default Calendar; the result is not used.
    static {
        Calendar.getInstance();
    }

    /**
     * Format specified date timestamp.
     *
     * @param timestamp seconds since 1970-01-01 00:00:00 UTC.
     * @return String Format type is: yyyy-MM-dd.
     */
    public static String formatDate(long timestamp) {
        // Seconds are turned into milliseconds: 86400 becomes 86400000, which formats as
        // 1970-01-02 in UTC. The default time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp * 1000));
    }

    /**
     * Format specified time.
     *
     * @param timestamp seconds since 1970-01-01 00:00:00 UTC.
     * @return String Format type is: HH:mm.
     */
    public static String formatTime(long timestamp) {
        // HH is 24-hour, so 13:05 stays 13:05.
        return new SimpleDateFormat("HH:mm").format(new Date(timestamp * 1000));
    }

    /**
     * Format specified date timestamp.
     *
     * @param timestamp seconds since 1970-01-01 00:00:00 UTC.
     * @return String Format type is: yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000));
    }
}
