/*
 * Lower-cases text in the English locale whatever the device locale is; null becomes an empty
 * string, and normalize also trims.
 */
package app.text;

import java.util.Locale;

public final class StringUtils {
    public static String toLowerCase(String s) {
        return s != null ? s.toLowerCase(Locale.ENGLISH) : "";
    }

    public static String normalize(String s) {
        return toLowerCase(s).trim();
    }
}
