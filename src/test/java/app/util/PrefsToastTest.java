/*
 * Checks that Prefs stores and reads back booleans, strings and ints, giving false and an empty
 * string for keys never written. It also checks that ToastUtil shows nothing for empty text and
 * otherwise uses its own layout placed at the bottom.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefsToastTest {

    @Test
    public void prefsRoundTrip() {
        assertFalse(Prefs.getBoolean("10_flag"));
        assertEquals("", Prefs.getStringOrEmpty("10_name"));
        Prefs.putBoolean("10_flag", true);
        Prefs.putString("10_name", "陳大文");
        Prefs.putInt("10_count", 7);
        assertTrue(Prefs.getBoolean("10_flag"));
        assertEquals("陳大文", Prefs.getStringOrEmpty("10_name"));
        assertEquals(7, Prefs.getInt("10_count", 0));
    }

    @Test
    public void toastShowsItsOwnLayout() {
        // An empty string shows no toast at all.
        ToastUtil.showToast("");
        assertNull(ShadowToast.getLatestToast());
        ToastUtil.showToast(R.string.ang_take_photo);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("拍照", ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // The density is cast to int before multiplying, so density 1.5 gives an offset of 80, not
        // 120.
        assertEquals(80 * (int) RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, toast.getYOffset());
    }
}
