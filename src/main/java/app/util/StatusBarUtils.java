/*
 * Colours the status bar on Lollipop and later, and reads the bar's height from the platform's
 * dimension resource.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        // Below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status has to be cleared and bar backgrounds enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * The status bar height in px, as text ("0" when the system does not define it).
     */
    public static String getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the android package; getIdentifier returns 0 when it
        // is missing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return String.valueOf(id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }
}
