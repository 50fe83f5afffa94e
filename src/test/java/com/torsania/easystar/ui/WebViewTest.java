/*
 * Tests the in-app web page screen, opened from home with ActivityWebView.start. The tests call
 * the web view's client and chrome client directly through Robolectric shadows to check title
 * handling, link routing, back navigation, the SSL and location prompts, file-chooser flows and
 * the JavaScript bridge. The answers list records every callback result in order, so the
 * assertions compare whole sequences.
 */
package com.torsania.easystar.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;

import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WebViewTest extends AppTest {
    /**
     * Set by open together with web; every helper reads them, so open must run first in each test.
     */
    private ActivityWebView page;
    private WebView web;
    private final List<Object> answers = new ArrayList<>();

    private void open(String url) {
        ActivityHome home = open(ActivityHome.class);
        ActivityWebView.start(home, url);
        page = open(nextStarted(home));
        web = (WebView) ((ViewGroup) page.findViewById(R.id.view_web)).getChildAt(0);
    }

    private WebViewClient client() { return shadowOf(web).getWebViewClient(); }

    private WebChromeClient chrome() { return shadowOf(web).getWebChromeClient(); }

    private String title() {
        // In the title bar, child 0 is the back button and child 1 is the title text.
        return ((TextView) ((ViewGroup) page.findViewById(R.id.title)).getChildAt(1)).getText().toString();
    }

    private static AlertDialog dialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Message and title are joined so one expected string matches whichever of the two the
        // dialog uses.
        assertEquals(text, shadowOf(dialog).getMessage() + "" + shadowOf(dialog).getTitle());
        return dialog;
    }

    private void jsCall(String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("HostApp");
        // Bridge methods take either no parameters or one String, so the parameter types are
        // chosen from the argument count.
        Method method = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        method.setAccessible(true);
        method.invoke(bridge, args);
    }

    @Test
    public void loadsShowsTitleAndGoesBackThenCloses() {
        String url = "http://127.0.0.1:" + server.port() + "/loan/page/09", next = url.replace("09", "02");
        open(url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // History entries are pushed by hand so that going back has a previous page to return to.
        shadowOf(web).pushEntryToHistory(url);
        chrome().onReceivedTitle(web, "關於貸款");
        assertEquals("關於貸款", title());
        // A title matching the not-found page is blanked rather than shown.
        chrome().onReceivedTitle(web, "找不到网页");
        assertEquals("", title());
        // Ordinary links stay in the view: the client returns true and loads the URL itself.
        assertTrue(client().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(next);
        // Back with history steps back inside the web view and keeps the screen open; only the
        // title bar's back button finishes it.
        page.onBackPressed();
        assertEquals(url, web.getUrl());
        assertFalse(page.isFinishing());
        click(((ViewGroup) page.findViewById(R.id.title)).getChildAt(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void blankTitleOtherSchemesAndJavaScriptBridge() throws Exception {
        open("about:blank");
        chrome().onReceivedTitle(web, "關於貸款");
        // For about:blank, finishing the page clears any title received earlier.
        client().onPageFinished(web, "about:blank");
        assertEquals("", title());
        // A tel link is handed to the system as a view intent instead of being loaded.
        assertTrue(client().shouldOverrideUrlLoading(web, "tel:12345678"));
        Intent view = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:12345678", view.getDataString());
        // Each bridge method answers with a toast naming the action and any argument it was given.
        jsCall("startLogin");
        waitForToast("开启登录界面");
        jsCall("startWeiXin", "order7");
        waitForToast("调用微信支付：order7");
    }

    @Test
    public void sslErrorAndLocationRequestAsk() {
        open("about:blank");
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // Each pass answers both prompts with the same button; the location callback records its
        // origin with the allow flag, giving true for the positive button and false for the
        // negative.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            client().onReceivedSslError(web, handler, null);
            click(dialog("ssl证书验证失败").getButton(button));
            chrome().onGeolocationPermissionsShowPrompt("https://x7", (origin, allow, retain) -> answers.add(origin + allow));
            click(dialog("https://x7 请求获取您的位置信息").getButton(button));
        }
        assertEquals(List.of("cancel", "https://x7true", "cancel", "https://x7false"), answers);
    }

    private void chooseFile(String type) {
        // The callback stores the first chosen URI, or null when the chooser reports none, in
        // answers.
        chrome().onShowFileChooser(web, uris -> answers.add(uris == null ? null : uris[0]), new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        });
    }

    @Test
    public void fileInputCameraCancelledThenPicksPhotoOrCancelsVideo() {
        open("about:blank");
        chooseFile("image/*");
        // Item 0 of the image dialog starts an activity for result; a cancelled result must still
        // call back exactly once, with null.
        click(dialog("選擇圖片").findViewById(0));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        chooseFile("image/*");
        // Item 1 starts a pick intent, and the data URI it returns is passed back unchanged.
        click(dialog("選擇圖片").findViewById(1));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(uri, answers.get(1));
        chooseFile("video/*");
        // Cancelling the video dialog answers null once the main looper has run.
        dialog("選擇視頻").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
        // A PDF accept type gets an immediate null answer without any dialog.
        chooseFile("application/pdf");
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
    }
}
