/*
 * Tests the home screen. It covers the banner's auto-turning images and links, the bottom tab bar
 * with its popup More menu, the home buttons for logged-out and logged-in users, and the loan
 * calculator's validation, server-computed figures and apply step. Helpers click a view and read
 * the short class name of the next started activity, and they advance the main looper by fixed
 * times to drive the banner's timer. Logged-in cases first create and log in a user through
 * loginNewUser with credentials unique to each test.
 */
package com.torsania.easystar.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.ui.home.ActivityCalculation;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeTest extends AppTest {

    /**
     * Returns the short class name of the activity the click started, or null when none started,
     * for example when validation blocks the click.
     */
    private static String started(Activity screen, int id) {
        click(screen.findViewById(id));
        Intent intent = nextStarted(screen);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static String bannerLink(ActivityHome home) {
        home.findViewById(R.id.banner).performClick();
        Intent intent = nextStarted(home);
        if (intent == null) return null;
        assertEquals(".ui.ActivityWebView", intent.getComponent().getShortClassName());
        // Strips everything up to the /loan/ path so assertions compare only the page part,
        // whatever port the test server uses.
        return intent.getStringExtra("loadUrl").replaceAll(".*/loan/", "");
    }

    @Test
    public void bannerShowsServerImagesTurnsWhileStartedAndOpensItsLink() {
        ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home = c.get();
        ImageView image = (ImageView) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        // Timing starts only after the first server image has loaded into the banner.
        waitFor(() -> image.getDrawable() != null);
        // Timeline: after 1 s the link is page 09, 1 s more gives page 02, and 2 s more lands on a
        // slide with no link. After stop, 2 s idle, restart and 2 s more, the check expects page
        // 09 again.
        idle(1000);
        assertEquals("page/09", bannerLink(home));
        idle(1000);
        assertEquals("page/02", bannerLink(home));
        idle(2000);
        assertNull(bannerLink(home));
        c.pause().stop();
        idle(2000);
        c.start().resume();
        idle(2000);
        assertEquals("page/09", bannerLink(home));
    }

    /** Whether only this tab has the selected colour. */
    private static boolean onlySelected(ActivityHome home, int tab) {
        // A tab counts as selected when its text colour equals the base colour; the loop fails as
        // soon as any tab's selected state differs from whether it is the given tab.
        int selected = home.getColor(R.color.ang_color_base);
        for (int id : new int[]{R.id.tab_home, R.id.tab_customer, R.id.tab_more}) {
            if ((((TextView) home.findViewById(id)).getCurrentTextColor() == selected) != (id == tab)) return false;
        }
        return true;
    }

    @Test
    public void tabBarAndMoreMenu() throws Exception {
        loginNewUser("H7000003", "70000003");
        ActivityHome home = open(ActivityHome.class);
        assertTrue(onlySelected(home, R.id.tab_home));
        click(home.findViewById(R.id.tab_customer));
        assertTrue(onlySelected(home, R.id.tab_customer));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_customer").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("fragment_home").isVisible());
        int[] ids = {R.id.tv_more_message, R.id.tv_more_problem, R.id.tv_more_terms, R.id.tv_more_setting};
        String[] screens = {".ui.home.ActivityMessage", ".ui.pop.ActivityCommonProblem", ".ui.pop.ActivityHtmlInfo", ".ui.pop.ActivitySetting"};
        // The popup closes once an entry is chosen, so each pass reopens it, checks that the entry
        // is visible with a non-zero height, picks it and expects the matching screen.
        for (int i = 0; i < 4; i++) {
            click(home.findViewById(R.id.tab_more));
            assertTrue(onlySelected(home, R.id.tab_more));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            View menu = popup.getContentView(), entry = menu.findViewById(ids[i]);
            assertTrue(entry.isShown() && entry.getHeight() > 0);
            // Measuring with unspecified specs (0, 0) gives the menu's full natural height, and
            // the popup must be at least that tall so no entry is cut off.
            menu.measure(0, 0);
            assertTrue(popup.getHeight() >= menu.getMeasuredHeight());
            click(entry);
            assertFalse(popup.isShowing());
            assertEquals(screens[i], nextStarted(home).getComponent().getShortClassName());
        }
        click(home.findViewById(R.id.tab_home));
        assertTrue(onlySelected(home, R.id.tab_home));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_home").isVisible());
    }

    @Test
    public void homeButtonsWhenLoggedOut() {
        ActivityHome home = open(ActivityHome.class);
        assertEquals(".ui.home.ActivityCalculation", started(home, R.id.tv_jsq_loan));
        // The about button is checked by its htmlType extra rather than by the class of the screen
        // it starts.
        click(home.findViewById(R.id.tv_about_loan));
        assertEquals("09", nextStarted(home).getStringExtra("htmlType"));
        assertEquals(".ui.login.ActivityLogin", started(home, R.id.tv_new_loan));
        assertEquals(".ui.login.ActivityLogin", started(home, R.id.tv_my_loan));
        ((EditText) home.findViewById(R.id.et_loan_amount)).setText("  ");
        assertNull(started(home, R.id.tv_next));
        assertEquals("請輸入貸款金額", lastToast());
        ((EditText) home.findViewById(R.id.et_loan_amount)).setText("5000");
        // Even a valid amount routes a logged-out user to login.
        assertEquals(".ui.login.ActivityLogin", started(home, R.id.tv_next));
    }

    @Test
    public void homeButtonsWhenLoggedIn() throws Exception {
        loginNewUser("H7000001", "70000001");
        ActivityHome home = open(ActivityHome.class);
        click(home.findViewById(R.id.tv_new_loan));
        Intent intent = nextStarted(home);
        assertEquals(".ui.loan.ActivityNewLoanA", intent.getComponent().getShortClassName());
        // The new-loan button passes no amount; only the next button with a filled field forwards
        // the typed amount.
        assertNull(intent.getStringExtra("amount"));
        assertEquals(".ui.home.ActivityLoanStatus", started(home, R.id.tv_my_loan));
        ((EditText) home.findViewById(R.id.et_loan_amount)).setText("5000");
        click(home.findViewById(R.id.tv_next));
        assertEquals("5000", nextStarted(home).getStringExtra("amount"));
    }

    private static ActivityCalculation calculator(String amount, String period, String rate) {
        ActivityCalculation calc = open(ActivityCalculation.class);
        int[] fields = {R.id.et_loan_amount, R.id.et_repayment, R.id.et_interest_rate};
        // Fills the amount, period and rate fields in that order from the three arguments.
        for (int i = 0; i < 3; i++) ((EditText) calc.findViewById(fields[i])).setText(new String[]{amount, period, rate}[i]);
        return calc;
    }

    private static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

    @Test
    public void calculatorShowsServerFiguresUnderLoadingDialogAndAppliesWhenLoggedIn() throws Exception {
        loginNewUser("H7000002", "70000002");
        ActivityCalculation calc = calculator("100000", "24", "5");
        idle(1000);
        calc.findViewById(R.id.tv_next).performClick();
        // The loading dialog must be showing with its message while the server computes, and the
        // figures are read only after it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加載中...", ((TextView) loading.findViewById(R.id.tv_loading_message)).getText().toString());
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // For 100000 over 24 periods at 5 percent the server gives a monthly payment of 4,387.14
        // and interest of 5,291.34. The total is principal plus interest (100,000 + 5,291.34 =
        // 105,291.34), each shown with a dollar prefix and thousands separators.
        assertEquals("$ 4,387.14", text(calc, R.id.tv_monthlyPaymentAmount));
        assertEquals("$ 5,291.34", text(calc, R.id.tv_interestAmount));
        assertEquals("$ 105,291.34", text(calc, R.id.tv_totalAmount));
        click(calc.findViewById(R.id.tv_next_a));
        Intent intent = nextStarted(calc);
        assertEquals(".ui.loan.ActivityNewLoanA", intent.getComponent().getShortClassName());
        assertEquals("100000", intent.getStringExtra("amount"));
    }

    @Test
    public void calculatorEmptyFieldsAndApplyWhenLoggedOut() {
        // Each row blanks one field, and the toast names that field; the all-blank case below
        // shows the amount is checked first.
        String[][] cases = {{"", "24", "5", "貸款金額不能為空"}, {"100000", "", "5", "供款期數不能為空"}, {"100000", "24", "", "供款年利率不能為空"}};
        for (String[] c : cases) {
            ActivityCalculation calc = calculator(c[0], c[1], c[2]);
            click(calc.findViewById(R.id.tv_next));
            assertEquals(c[3], lastToast());
        }
        // With every field blank, apply is stopped by the amount check. Once the amount is filled,
        // a logged-out user starts no tracked activity and the calculator finishes instead.
        ActivityCalculation calc = calculator("", "", "");
        assertNull(started(calc, R.id.tv_next_a));
        assertEquals("貸款金額不能為空", lastToast());
        ((EditText) calc.findViewById(R.id.et_loan_amount)).setText("100000");
        assertNull(started(calc, R.id.tv_next_a));
        assertTrue(calc.isFinishing());
    }
}
