/*
 * Keeps the application Context for static access; initialize must run before getContext and also
 * stores the status bar height in Prefs under sc_statusbar.
 */
package com.selvivik;

import android.content.Context;

import app.util.Prefs;
import app.util.StatusBarUtils;

import java.util.Map;

public class AppGlobals {
    private static Context context;
    public static Map<String, Long> lastTimes;

    public static Context getContext() {
        return context;
    }

    public static void initialize(Context _context) {
        context = _context.getApplicationContext();
        Prefs.putString("sc_statusbar", StatusBarUtils.getStatusBarHeight(context));

    }
}
