/*
 * Shared set-up for the screen tests. Before each test it clears FileProvider's cached roots,
 * starts the loan server once on a free port and keeps it for the rest of the run, points ApiUrls
 * at it, logs the app out and settles the double-click guard. Robolectric runs the main looper
 * only when asked, so the helpers idle it. waitFor polls a condition in real time while network
 * answers arrive on other threads, and click lets the guard's second pass before tapping. post,
 * answering and loginNewUser talk HTTP directly to set up server state.
 */
package com.torsania.easystar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoginBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.Prefs;
import app.util.ViewUtils;
import loanserver.LoanServer;

/**
 * Base of the screen tests: one loan server stand-in on a free port for the whole run, ApiUrls
 * pointed at it, and helpers to wait for answers, read toasts and follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so every test class and method shares one server and the users registered on it.
     */
    protected static LoanServer server;

    @Before
    public void startServer() throws Exception {
        forgetFileProviderRoots();
        if (server == null) {
            // Port 0 lets the system pick a free port, which server.port() then reports.
            server = LoanServer.start(0);
        }
        ApiUrls.setServer("http://127.0.0.1:" + server.port() + "/loan/");
        // Each test starts logged out with an empty token, whatever the previous test saved.
        Prefs.putBoolean("key_sp_islogin", false);
        Prefs.putString("key_sp_token", "");
        // The click guard may hold a tap of an earlier test at this test's clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Its result is ignored; the call is made only for its effect on the guard.
        ViewUtils.isFastDoubleClick();
    }

    /** FileProvider keeps the storage folders of the first test that used it; each test has new ones. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map; clearing it makes the next use read this
        // test's folders. If the field is missing, this throws and the test fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 15 s of real time, because network work runs on real threads and ignores
        // the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers the callbacks that other threads posted to the main looper,
            // and only then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping 20 ms gives the worker threads time between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the click guard's time pass, so the next tap counts. */
    protected static void click(View view) {
        // One second on the looper clock passes the click guard's window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Idling runs the work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the app's own toast layout (tv_toast); null means no toast has
        // been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        // text.equals handles a null lastToast, so the wait can start before any toast appears.
        waitFor(() -> text.equals(lastToast()));
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next intent off the shadow's queue, so a second call gives the
        // following one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that this intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component, and its class name picks the activity
            // class.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** POSTs a JSON body to the server stand-in as the app does, with the saved token. */
    protected static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/loan/" + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The token is empty when logged out, as the app sends it.
        connection.setRequestProperty("token", Prefs.getStringOrEmpty("key_sp_token"));
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // A non-2xx answer makes getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A server on this machine that answers every call with this body; it adds each request's body to heard. */
    protected static String answering(String body, List<String> heard) throws Exception {
        // Port 0 gives a free port, and the returned base URL carries it.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Each request body is recorded before the fixed answer is sent.
            heard.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The known length is sent as Content-Length before the body.
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers a new user on the server and keeps the login as the app's screens do. */
    protected static LoginBean.DataBean loginNewUser(String idCard, String mobile) throws Exception {
        // Asking for a code first makes the server keep one for this mobile, which lastCode reads
        // back.
        post("validateCode", "{\"mobile\":\"" + mobile + "\"}");
        // The JSON is built by concatenation, so idCard and mobile must not hold quotes or
        // backslashes.
        String answer = post("register", "{\"idCard\":\"" + idCard + "\",\"mobileNo\":\"" + mobile
                + "\",\"validateCode\":\"" + server.lastCode(mobile) + "\",\"password\":\"secret1\"}");
        LoginBean bean = HttpRequest.resolve(answer, LoginBean.class);
        // Saving the login fills the same prefs the screens use, so later requests carry the
        // token.
        AppHelper.saveLoginInfo(bean.getData());
        return bean.getData();
    }
}
