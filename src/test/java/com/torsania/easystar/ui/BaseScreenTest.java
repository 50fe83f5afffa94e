/*
 * Robolectric tests of behaviour that every screen shares. A screen shows a toast when it opens
 * without an active network, and it holds a connectivity receiver only while it exists. A second
 * tap within a short window is dropped, and a touch outside the focused field hides the soft
 * keyboard. Each test drives a real activity through the helpers inherited from AppTest and reads
 * the outcome from Robolectric shadows.
 */
package com.torsania.easystar.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.ui.home.ActivityCalculation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class BaseScreenTest extends AppTest {

    @Test
    public void openingWithoutNetworkShowsToast() {
        open(ActivityCalculation.class);
        // The first open runs with the default shadow network and shows no toast; only after the
        // active network is cleared does the second open produce one.
        assertNull(lastToast());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(ActivityCalculation.class);
        assertEquals("網絡連接失敗，請檢查網絡", lastToast());
    }

    @Test
    public void screensListenForNetworkChangesWhileOpen() {
        // Measured as a difference, so receivers registered elsewhere do not matter: setup must
        // add exactly one and destroy must remove it.
        long before = networkReceivers();
        ActivityController<ActivityCalculation> calc = Robolectric.buildActivity(ActivityCalculation.class).setup();
        assertEquals(before + 1, networkReceivers());
        calc.destroy();
        assertEquals(before, networkReceivers());
    }

    /**
     * Counts receivers in the shadow application whose intent filter includes the
     * connectivity-change action.
     */
    private static long networkReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    @Test
    public void secondTapWithinGuardIsIgnored() {
        ActivityHome home = open(ActivityHome.class);
        View calculator = home.findViewById(R.id.tv_jsq_loan);
        click(calculator);
        assertNotNull(nextStarted(home));
        // At 400 ms after the first tap the second tap starts nothing, while at 600 ms a tap goes
        // through, so the guard window lies between 400 and 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        calculator.performClick();
        assertNull(nextStarted(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        calculator.performClick();
        assertNotNull(nextStarted(home));
    }

    @Test
    public void tapOutsideFieldHidesKeyboard() {
        ActivityCalculation calc = open(ActivityCalculation.class);
        EditText amount = calc.findViewById(R.id.et_loan_amount);
        amount.requestFocus();
        // The current focus is also set on the shadow so the activity's touch handling sees the
        // amount field as focused.
        shadowOf(calc).setCurrentFocus(amount);
        InputMethodManager imm = calc.getSystemService(InputMethodManager.class);
        imm.showSoftInput(amount, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        long now = SystemClock.uptimeMillis();
        // A down event at (300, 10) is treated as outside the amount field, and the asserts
        // require both the keyboard hidden and the field's focus cleared.
        calc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(amount.hasFocus());
    }
}
