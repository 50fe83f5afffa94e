/*
 * Writes debug messages under the tag LogUtils and prints null as "null".
 */
package app.util;

import android.util.Log;

public class LogUtils {

    public static void log(String msg) {
        Log.d("LogUtils", String.valueOf(msg));
    }
}
