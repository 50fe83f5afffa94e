/*
 * Small view helpers: hiding the soft keyboard, a shared click debounce, and a height that can be
 * read before layout. The debounce keeps its last accepted time in a static field, so every caller
 * in the process shares one guard.
 */
package app.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {
    private static final long CLICK_GUARD = 500;
    /**
     * Starts one interval in the past so that a first click at elapsed time 0 is accepted, because
     * 0 - (-500) is not below 500.
     */
    private static long lastClickTime = -CLICK_GUARD;

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input service is unavailable.
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True for a click within CLICK_GUARD ms of the last accepted one.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last click (reset, as between Robolectric tests) starts afresh.
        if (now >= lastClickTime && now - lastClickTime < CLICK_GUARD) return true;
        // Only accepted clicks move the mark. With clicks at 0, 300 and 600 ms, the one at 300 is
        // rejected and the one at 600 is accepted, being 600 ms after 0.
        lastClickTime = now;
        return false;
    }

    /**
     * The laid-out height, or the measured one for a view not laid out yet.
     */
    public static int getViewHeight(View view) {
        if (view.getHeight() > 0) return view.getHeight();
        // UNSPECIFIED with size 0 lets the view take whatever height its content asks for.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring overwrites the view's current measured size.
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
