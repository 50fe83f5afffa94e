/*
 * Tests the customer-service tab of the home screen. Its two buttons start dialer and messaging
 * intents built from numbers fetched from the server, and the messaging button falls back to a
 * toast when no app can handle it. Both buttons stay silent when the numbers could not be loaded.
 * customerPage opens the tab and waits for its loading dialog to close before returning the
 * fragment's view, so later clicks see whatever the load produced.
 */
package com.torsania.easystar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.selvivik.BaseFragment;
import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.start.ApiUrls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Customer service, the home bar's tab: phone and WhatsApp on the numbers of SYS_PARAM. */
public class CustomerTest extends AppTest {

    private static View customerPage(ActivityHome home) {
        click(home.findViewById(R.id.tab_customer));
        // The loading dialog closing marks the end of the number request; clicking earlier would
        // not reflect its result.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return home.getSupportFragmentManager().findFragmentByTag("fragment_customer").getView();
    }

    @Test
    public void buttonsOpenDialerAndWhatsApp() {
        ActivityHome home = open(ActivityHome.class);
        View page = customerPage(home);
        click(page.findViewById(R.id.btn_app_phone));
        assertEquals("tel:21234567", nextStarted(home).getDataString());
        click(page.findViewById(R.id.btn_app_whatsapp));
        assertEquals("whatsapp://send?phone=85212345678&text=&source=&data=", nextStarted(home).getDataString());
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // which is what drives the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(page.findViewById(R.id.btn_app_whatsapp));
        assertEquals("未安裝WhatsApp", lastToast());
        BaseFragment fragment = (BaseFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_customer");
        // Showing a second loading dialog must dismiss the first instead of stacking them.
        fragment.showLoadingDialog("1");
        Dialog first = ShadowDialog.getLatestDialog();
        fragment.showLoadingDialog("2");
        assertFalse(first.isShowing());
    }

    @Test
    public void buttonsDoNothingWithoutNumbers() throws Exception {
        // The first load gets an answer with success false, so the tab receives no numbers.
        ApiUrls.dictListUrl = answering("{\"success\":false,\"msg\":\"x\"}", new ArrayList<>());
        customerPage(open(ActivityHome.class));
        // The second load points the server at a closed local port so the request fails outright;
        // both paths must leave the buttons doing nothing.
        ApiUrls.setServer("http://127.0.0.1:1/loan/");
        ActivityHome home = open(ActivityHome.class);
        View page = customerPage(home);
        click(page.findViewById(R.id.btn_app_phone));
        click(page.findViewById(R.id.btn_app_whatsapp));
        assertNull(nextStarted(home));
        assertNull(lastToast());
    }
}
