/*
 * Tests the list screens reached from home: the user's loans filtered by status, messages, the FAQ
 * with its answers, and the document pages, plus how each screen behaves when loads fail. Data is
 * set up on the test server with post calls, and list contents are read straight from the
 * quick-adapter's data. Refresh and load-more are driven by scrolling to the last row and by
 * invoking the swipe listener by hand. The loans activity is kept in a field so the After method
 * destroys it when a test leaves it open, which also unregisters it from the event bus before the
 * next test.
 */
package com.torsania.easystar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanListBean;
import com.torsania.easystar.bean.http.LoginBean;
import com.torsania.easystar.bean.http.MsgBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.torsania.easystar.ui.home.ActivityLoanStatus;
import com.torsania.easystar.ui.home.ActivityMessage;
import com.torsania.easystar.ui.home.FragmentHtml;
import com.torsania.easystar.ui.loan.ActivityNewLoanD;
import com.torsania.easystar.ui.loan.ActivityNewLoanI;
import com.torsania.easystar.ui.pop.ActivityCommonProblem;
import com.torsania.easystar.ui.pop.ActivityHtml;
import com.torsania.easystar.ui.pop.ActivityHtmlInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.Prefs;

/** My loans, messages, FAQ and documents, on a phone tall enough to show the loan list below its form. */
@Config(qualifiers = "w360dp-h720dp")
public class ListScreensTest extends AppTest {
    /**
     * Requests to port 1 on the loopback address serve as failing requests throughout these tests.
     */
    private static final String BAD = "http://127.0.0.1:1/loan/";
    /**
     * Set by openLoans; a test that destroys the activity itself nulls this so the After method
     * does not destroy it twice.
     */
    private ActivityController<ActivityLoanStatus> loans;

    @After
    public void destroyLoans() {
        if (loans != null) loans.destroy();
    }

    private ActivityLoanStatus openLoans(Intent intent) {
        loans = Robolectric.buildActivity(ActivityLoanStatus.class, intent).setup();
        return loans.get();
    }

    private static void apply(int count, int amount) throws Exception {
        // Each application uses an amount one higher than the last, so 21 applications from 1000
        // run from 1000 to 1020 and the newest can be recognised by its amount.
        for (int i = 0; i < count; i++) post("saveApplyLoan", "{\"applyAmount\":" + (amount + i) + ",\"applyPeriod\":\"12\"}");
    }

    /**
     * Opens home, picks the More popup entry with the given id and opens the screen it started,
     * cast to the type the caller expects.
     */
    private static <T extends Activity> T menu(int id) {
        ActivityHome home = open(ActivityHome.class);
        click(home.findViewById(R.id.tab_more));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
        return open(nextStarted(home));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(View root) {
        // Reads the adapter's backing list, so counts reflect loaded items rather than rows laid
        // out on screen.
        return (List<T>) ((BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(R.id.rv_list)).getAdapter()).getData();
    }

    private static boolean shows(View root, String text) {
        // Idles 50 ms first so pending adapter and layout updates reach the views; only the first
        // matching view's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean refreshing(View root) {
        return ((SwipeRefreshLayout) root.findViewById(R.id.swipeLayout)).isRefreshing();
    }

    /**
     * Scrolling to the last row triggers load-more. The helper waits for size items with the
     * spinner off, then scrolls again so the footer row is on screen.
     */
    private static void loadMore(View root, int size) {
        RecyclerView list = root.findViewById(R.id.rv_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> data(root).size() == size && !refreshing(root));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    // What a finished swipe does (view animations do not end under Robolectric): spinner on, then the listener.
    private static void pull(View root) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, and setRefreshing does not call
        // it, so it is read by reflection and invoked by hand.
        SwipeRefreshLayout layout = root.findViewById(R.id.swipeLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void myLoansShowUserAndPageLoansOfFirstStatus() throws Exception {
        loginNewUser("L9000001", "90000001");
        // Updates the profile on the server and stores the returned login data locally so the
        // loans header can show the updated fields.
        String answer = post("updateUserInfo", "{\"idCard\":\"L9000001\",\"userNameEn\":\"CHAN TAI MAN\",\"userName\":\"陳大文\","
                + "\"mobileNo\":\"90000001\",\"email\":\"tm@example.com\",\"password\":\"secret1\"}");
        AppHelper.saveLoginInfo(HttpRequest.resolve(answer, LoginBean.class).getData());
        apply(21, 1000);
        ActivityHome home = open(ActivityHome.class);
        click(home.findViewById(R.id.tv_my_loan));
        View screen = openLoans(nextStarted(home)).getWindow().getDecorView();
        // The first page holds 20 of the 21 loans, with the newest (1020.00) first.
        waitFor(() -> data(screen).size() == 20);
        assertEquals("CHAN TAI MAN 陳大文 90000001 tm@example.com 審批中", text(screen, R.id.tv_userNameEn) + " " + text(screen, R.id.tv_userName)
                + " " + text(screen, R.id.tv_mobile) + " " + text(screen, R.id.tv_email) + " " + text(screen, R.id.tv_loan_status));
        String newest = ((LoanListBean.DataBean.ItemsBean) data(screen).get(0)).getLoanRecordId();
        assertTrue(shows(screen, "1020.00"));
        click(screen.findViewById(R.id.view_add_loan));
        Intent add = nextStarted(loans.get());
        click(screen.findViewById(R.id.view_detail_loan));
        Intent detail = nextStarted(loans.get());
        // Add and detail must both target the newest loan record; class name and record id are
        // joined so one assert checks both.
        assertEquals(ActivityNewLoanD.class.getName() + newest, add.getComponent().getClassName() + add.getStringExtra("loanRecordId"));
        assertEquals(ActivityNewLoanI.class.getName() + newest, detail.getComponent().getClassName() + detail.getStringExtra("loanRecordId"));
        // Loading more brings in the 21st loan, and with it the no-more-data footer.
        loadMore(screen, 21);
        assertTrue(shows(screen, "沒有更多數據了"));
    }

    @Test
    public void myLoansReloadOnOtherStatusPullAndBusInfo() throws Exception {
        loginNewUser("L9000002", "90000002");
        apply(2, 1000);
        ActivityLoanStatus activity = openLoans(new Intent(RuntimeEnvironment.getApplication(), ActivityLoanStatus.class));
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> data(screen).size() == 2);
        String id = ((LoanListBean.DataBean.ItemsBean) data(screen).get(0)).getLoanRecordId();
        click(screen.findViewById(R.id.view_loan_status));
        // The status picker is an alert dialog. Choosing item 1 and confirming switches to the
        // second status, which reloads the list; with fresh applications that list is empty.
        AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(wheel).clickOnItem(1);
        wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已預約面簽".equals(text(screen, R.id.tv_loan_status)) && !refreshing(screen));
        assertTrue(shows(screen, "暫無數據"));
        // Booking a meeting moves one loan into the chosen status on the server, so a pull refresh
        // of that status then finds exactly one item.
        post("saveMeetingDate", "{\"loanRecordId\":\"" + id + "\",\"meetingDate\":\"2099-01-02 10:00:00\"}");
        pull(screen);
        waitFor(() -> data(screen).size() == 1 && !refreshing(screen));
        // Changing the stored English name and posting a BusInfoBean makes the screen refresh its
        // header and return to the first status. That status still lists one loan, the one of the
        // two that was not moved.
        Prefs.putString("key_sp_account_en", "WONG SIU MING");
        EventBus.getDefault().post(new BusInfoBean());
        waitFor(() -> "審批中".equals(text(screen, R.id.tv_loan_status)) && data(screen).size() == 1 && !refreshing(screen));
        assertEquals("WONG SIU MING", text(screen, R.id.tv_userNameEn));
        // Destroying here and nulling the field lets the test check that the activity left the
        // event bus, without the After method destroying it again.
        loans.destroy();
        loans = null;
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void messagesNewestFirstTenAPage() throws Exception {
        loginNewUser("L9000003", "90000003");
        // Ten applications give a first page of ten messages led by the newest (1009.00).
        // Load-more then brings an eleventh, the welcome message, and the no-more-data footer.
        apply(10, 1000);
        View screen = this.<ActivityMessage>menu(R.id.tv_more_message).getWindow().getDecorView();
        waitFor(() -> data(screen).size() == 10);
        assertTrue(((MsgBean.DataBean) data(screen).get(0)).getMsgContent().contains("$1009.00"));
        loadMore(screen, 11);
        assertTrue(shows(screen, "歡迎使用"));
        assertTrue(shows(screen, "沒有更多數據了"));
        // After one more application, a pull reloads page one, which again holds ten items, now
        // led by the 5000.00 message.
        apply(1, 5000);
        pull(screen);
        waitFor(() -> data(screen).size() == 10 && !refreshing(screen));
        assertTrue(((MsgBean.DataBean) data(screen).get(0)).getMsgContent().contains("$5000.00"));
    }

    @Test
    public void faqListsQuestionsAndOpensFormattedAnswer() throws Exception {
        ActivityCommonProblem activity = menu(R.id.tv_more_problem);
        View screen = activity.getWindow().getDecorView();
        // All seven questions arrive on one page, so no no-more-data footer is shown, and a pull
        // refresh replaces the list rather than appending, leaving seven.
        waitFor(() -> data(screen).size() == 7);
        assertFalse(shows(screen, "沒有更多數據了"));
        pull(screen);
        waitFor(() -> !refreshing(screen));
        assertEquals(7, data(screen).size());
        // Opens the fourth question; its answer's sup markup must be rendered as exactly one
        // superscript span, not shown as raw text.
        click(((RecyclerView) screen.findViewById(R.id.rv_list)).getChildAt(3));
        View info = open(nextStarted(activity)).getWindow().getDecorView();
        assertEquals("每月供款如何計算？", text(info, R.id.tv_problem_title));
        TextView answer = info.findViewById(R.id.tv_problem_answer);
        assertFalse(answer.getText().toString().contains("<sup>"));
        assertEquals(1, ((Spanned) answer.getText()).getSpans(0, answer.length(), SuperscriptSpan.class).length);
    }

    @Test
    public void documentsOpenTheirPagesFormatted() {
        ActivityHtmlInfo menu = menu(R.id.tv_more_terms);
        // Row i opens htmlType 01 to 05 in order, and each page is checked for its title and for
        // formatted HTML carrying a viewport meta tag and the title as a heading.
        int[] rows = {R.id.id_scaztk, R.id.id_srdkybzcjtk, R.id.id_wsbats, R.id.id_dsfxkz, R.id.id_yszc};
        String[] titles = {"首次安裝條款", "私人貸款一般章程及條款", "網上保安提示", "第三方許可證", "網頁聲明收集個人資料及私隱政策"};
        for (int i = 0; i < rows.length; i++) {
            click(menu.findViewById(rows[i]));
            Intent intent = nextStarted(menu);
            assertEquals("0" + (i + 1), intent.getStringExtra("htmlType"));
            ActivityHtml page = open(intent);
            assertEquals(titles[i], text(page.getWindow().getDecorView(), R.id.tv_title));
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.view_web)).getChildAt(0);
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<meta name=\"viewport\"") && html.contains("<h3>" + titles[i] + "</h3>"));
        }
        // formatHtml must also give images full width and automatic height.
        assertTrue(FragmentHtml.formatHtml("<p><img src=\"a.png\"></p>").contains("<img src=\"a.png\" width=\"100%\" height=\"auto\">"));
    }

    @Test
    public void failedLoadMoreIsRetriedForTheSamePage() throws Exception {
        // For each list the URL field is switched by reflection between a local answering stub and
        // a failing address. The sizes 20, 10 and 30 fill a first page, so scrolling to the end
        // requests a further page.
        String[] fields = {"loanListUrl", "msgListUrl", "commonProblemListUrl"};
        int[] sizes = {20, 10, 30};
        for (int i = 0; i < fields.length; i++) {
            int size = sizes[i];
            String items = String.join(",", Collections.nCopies(size, "{}"));
            List<String> heard = new CopyOnWriteArrayList<>();
            // Messages expect data as a bare array, the other two lists as an object with items;
            // heard collects the request bodies the stub receives.
            String good = answering("{\"success\":true,\"data\":" + (i == 1 ? "[" + items + "]" : "{\"items\":[" + items + "]}") + "}", heard);
            Field url = ApiUrls.class.getField(fields[i]);
            url.set(null, good);
            Activity activity = i == 0 ? openLoans(new Intent(RuntimeEnvironment.getApplication(), ActivityLoanStatus.class))
                    : open(new Intent(RuntimeEnvironment.getApplication(), i == 1 ? ActivityMessage.class : ActivityCommonProblem.class));
            View screen = activity.getWindow().getDecorView();
            waitFor(() -> data(screen).size() == size && !refreshing(screen));
            url.set(null, BAD + "x");
            RecyclerView list = screen.findViewById(R.id.rv_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Load-more against the failing URL must show the retry footer.
            waitFor(() -> shows(screen, "加載失敗，點擊重試"));
            url.set(null, good);
            ArrayList<View> footer = new ArrayList<>();
            screen.findViewsWithText(footer, "加載失敗，點擊重試", View.FIND_VIEWS_WITH_TEXT);
            // Clicks the footer row (the text's parent) after the good URL is restored. The stub's
            // second request must again ask for page 2, so a failed load-more does not advance the
            // page counter.
            click((View) footer.get(0).getParent());
            waitFor(() -> heard.size() == 2);
            assertTrue(heard.get(1).contains("\"current\":2"));
        }
    }

    @Test
    public void failedLoadsStopSpinnersAndShowNoData() {
        // Only the loan-list URL fails here, so the header still loads its status while the list
        // stops its spinner and shows the empty view.
        ApiUrls.loanListUrl = BAD + "loanList";
        View screen = openLoans(new Intent(RuntimeEnvironment.getApplication(), ActivityLoanStatus.class)).getWindow().getDecorView();
        waitFor(() -> "審批中".equals(text(screen, R.id.tv_loan_status)) && !refreshing(screen));
        assertTrue(shows(screen, "暫無數據"));
        // Pointing the server at the failing address makes the message, FAQ and document loads
        // fail as well, which the asserts below rely on.
        ApiUrls.setServer(BAD);
        View messages = open(ActivityMessage.class).getWindow().getDecorView();
        waitFor(() -> !refreshing(messages));
        assertTrue(shows(messages, "暫無數據"));
        View faq = open(ActivityCommonProblem.class).getWindow().getDecorView();
        waitFor(() -> !refreshing(faq));
        assertTrue(data(faq).isEmpty());
        ActivityHtml page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityHtml.class).putExtra("htmlType", "01"));
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.view_web)).getChildAt(0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed document load leaves the web view with no loaded data once its loading dialog
        // has closed.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }
}
