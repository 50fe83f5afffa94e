/*
 * Robolectric tests of the custom views and the dropdown popup, run against a plain activity.
 * Frames are paused, so animations move only when idle advances the main looper's clock in 10 ms
 * steps. colors reads the drawable for the view's current state, which lets the tests check
 * pressed, disabled and gradient backgrounds.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvivik.AppGlobals;
import com.selvivik.R;
import com.selvivik.widget.view.DotView;
import com.selvivik.widget.view.LongButton;
import com.selvivik.widget.view.MadeButton;
import com.selvivik.widget.view.TimeButton;
import com.selvivik.widget.view.TimeButton1;
import com.selvivik.widget.view.TimeButton2;
import com.torsania.easystar.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.DropdownPopup;

public class WidgetsTest extends AppTest {
    /**
     * This field initializer runs for every test, because JUnit makes a new instance for each test
     * method.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets ms pass frame by frame. */
    private static void idle(long ms) {
        // The loop runs ms / 10 + 1 steps, so idle(0) still advances 10 ms and idle(300) advances
        // 310 ms.
        for (long t = 0; t <= ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static int[] colors(View view) {
        // getCurrent picks the drawable for the view's present state when the background is a
        // state list; a plain GradientDrawable is its own current drawable.
        GradientDrawable drawable = (GradientDrawable) view.getBackground().getCurrent();
        // A gradient gives its color array; a solid fill has no array, so its single default color
        // comes back in a one-element array.
        return drawable.getColors() != null ? drawable.getColors() : new int[]{drawable.getColor().getDefaultColor()};
    }

    @Test
    public void madeButtonDrawsItsThreeTypes() {
        // Type 1 draws a solid made_bg; types 2 and 3 draw a gradient from made_bg to
        // made_bg_gradual, left to right for type 2 and top to bottom otherwise.
        for (int type = 1; type <= 3; type++) {
            MadeButton button = new MadeButton(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.made_type, "" + type)
                    .addAttribute(R.attr.made_bg, "#ff0000ff").addAttribute(R.attr.made_bg_pre, "#ff00ff00")
                    .addAttribute(R.attr.made_bg_gradual, "#ffff0000").addAttribute(R.attr.made_bg_gradual_pre, "#ff00ffff")
                    .addAttribute(R.attr.made_bg_enabled_color, "#ff888888").build());
            // Layout gives the view a size before its background is read.
            button.layout(0, 0, 100, 40);
            assertArrayEquals(type == 1 ? new int[]{0xff0000ff} : new int[]{0xff0000ff, 0xffff0000}, colors(button));
            assertEquals(type == 2 ? Orientation.LEFT_RIGHT : Orientation.TOP_BOTTOM, ((GradientDrawable) button.getBackground().getCurrent()).getOrientation());
            // Pressing swaps in the _pre colors and keeps each type's solid or gradient form.
            button.setPressed(true);
            assertArrayEquals(type == 1 ? new int[]{0xff00ff00} : new int[]{0xff00ff00, 0xff00ffff}, colors(button));
            // Disabled wins over pressed: the button is still pressed here, yet it shows the
            // single enabled_color.
            button.setEnabled(false);
            assertArrayEquals(new int[]{0xff888888}, colors(button));
        }
    }

    @Test
    public void dotViewIsRound() {
        DotView dot = new DotView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.dot_bg, "#ff00ff00").build());
        dot.layout(0, 0, 30, 30);
        assertArrayEquals(new int[]{0xff00ff00}, colors(dot));
        // The corner radius is half the 30 px side, 15, which makes the square view a circle.
        assertEquals(15f, ((GradientDrawable) dot.getBackground().getCurrent()).getCornerRadius(), 0);
    }

    @Test
    public void longButtonReportsHeldAndQuickPresses() {
        List<String> calls = new ArrayList<>();
        LongButton button = new LongButton(activity);
        button.setRecordListener(new LongButton.RecordListener() {
            public void onPressStart() { calls.add("start"); }
            public void onPressed() { calls.add("pressed"); }
            public void onReleaseEnd() { calls.add("releaseEnd"); }
            public void onReleased() { calls.add("released"); }
        });
        // Each row is {hold in ms, ending action}. A 300 ms hold (310 ms with idle's extra step)
        // reports pressed and then released. A 50 ms hold (60 ms) reports only releaseEnd. A
        // cancel after a long hold is reported the same way as a release.
        for (int[] held : new int[][]{{300, MotionEvent.ACTION_UP}, {50, MotionEvent.ACTION_UP}, {300, MotionEvent.ACTION_CANCEL}}) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            idle(held[0]);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, held[1], 0, 0, 0));
            // Idling 300 ms after each release lets the release animation end before the next
            // press.
            idle(300);
        }
        assertEquals(Arrays.asList("start", "pressed", "released", "start", "releaseEnd", "start", "pressed", "released"), calls);
        // A scale of 1 shows that the press animation was undone.
        assertEquals(1f, button.getScaleX(), 0);
        button.layout(0, 0, 100, 100);
        // Drawing after layout runs the button's drawing code once; the test only needs it not to
        // throw.
        button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void timeButtonCountsDownAndKeepsItsTime() {
        TimeButton button = new TimeButton(activity);
        // The click starts a 60-second countdown and disables the button.
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("60秒可重发", button.getText().toString());
        waitFor(() -> button.getTime() < 60000);
        long saved = button.getTime();
        button.saveState();
        // Moving the stored ctime stamp back 10 s acts as if 10 s had passed between save and
        // restore.
        AppGlobals.lastTimes.put("ctime", AppGlobals.lastTimes.get("ctime") - 10000);
        button.restoreState();
        // restoreState takes off the time since the save: 10 s from the shifted stamp plus under 1
        // s of real time. The remaining time is therefore in (saved - 11000, saved - 10000].
        assertTrue(button.getTime() > saved - 11000 && button.getTime() <= saved - 10000);
        // The label shows whole seconds, the remaining ms / 1000.
        assertEquals(button.getTime() / 1000 + "秒可重发", button.getText().toString());
        assertFalse(button.isEnabled());
        // Setting 0 ends the countdown, which re-enables the button and restores the idle label.
        button.setTime(0);
        waitFor(button::isEnabled);
        assertEquals("取得验证码", button.getText().toString());
    }

    @Test
    public void timeButton1CountsDownAndTimeButton2KeepsItsTime() {
        TimeButton1 button = new TimeButton1(activity);
        button.performClick();
        assertEquals("短信已发送 (60s)", button.getText().toString());
        // Cutting the time to 1 s lets the countdown end well within waitFor's limit.
        button.setTime(1000);
        waitFor(button::isEnabled);
        assertEquals("立即发送", button.getText().toString());
        TimeButton2 other = new TimeButton2(activity);
        // TimeButton2 is checked only for keeping a set time.
        other.setTime(5000);
        assertEquals(5000, other.getTime());
    }

    @Test
    public void dropdownPopupShowsDimsAndSlides() {
        TextView anchor = new TextView(activity);
        // The anchor is laid out and attached by idle(0) before the popup is shown against it.
        activity.setContentView(anchor);
        idle(0);
        FrameLayout menu = new FrameLayout(activity);
        DropdownPopup popup = new DropdownPopup(menu);
        // After show, the window carries this alpha with FLAG_DIM_BEHIND; dismiss puts back alpha
        // 1 and clears the flag.
        popup.setWindowAlpha(activity, 0.5f);
        popup.show(anchor, 0, 0);
        idle(0);
        assertTrue(menu.isAttachedToWindow());
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(0.5f, params.alpha, 0);
        assertTrue((params.flags & FLAG_DIM_BEHIND) != 0);
        popup.dismiss();
        idle(0);
        assertFalse(menu.isAttachedToWindow());
        // params is the object read before dismiss, so these checks rely on the window updating
        // its attributes in place.
        assertEquals(1f, params.alpha, 0);
        assertEquals(0, params.flags & FLAG_DIM_BEHIND);
        // shade is the menu itself, reused as the view whose alpha fades.
        View target = new View(activity), shade = menu;
        // The target is 100 px high, so the slide runs between y = -100, hidden above, and 0.
        target.layout(0, 0, 50, 100);
        List<Boolean> ends = new ArrayList<>();
        for (boolean enter : new boolean[]{true, false}) {
            popup.animate(enter, shade, target, () -> ends.add(enter));
            // At 160 ms the slide is partway; after another 210 ms it has finished and the end
            // callback has run.
            idle(150);
            assertTrue(target.getY() > -100 && target.getY() < 0);
            idle(200);
            assertEquals(enter ? 0 : -100, target.getY(), 0);
        }
        // After the exit slide the shade has faded to alpha 0.
        assertEquals(0f, shade.getAlpha(), 0);
        assertEquals(Arrays.asList(true, false), ends);
    }
}
