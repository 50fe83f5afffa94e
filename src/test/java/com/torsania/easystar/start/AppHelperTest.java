/*
 * Tests AppHelper's token headers and amount formatting against the loan server. The call helper
 * sends a request through HttpRequest2 with the saved token and waits for either callback. It tags
 * the outcome so a test can tell a transport error from a server answer.
 */
package com.torsania.easystar.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsania.easystar.AppTest;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoginBean;

import org.junit.Test;

import java.net.ServerSocket;

import app.util.HttpRequest2;
import app.util.Prefs;

public class AppHelperTest extends AppTest {

    /** Posts as the screens do and gives "ok:"/"error:" and what came back. */
    private static String call(String url) {
        // A one-element array lets the callback, which runs later, hand its result out of the
        // anonymous class.
        String[] result = new String[1];
        HttpRequest2.newInstance().setUrl(url).setHeaders(AppHelper.getTokenHeaders()).setJsonBody("{}").execute(new HttpRequest2.ResultCallback() {
            public void onSuccess(String response) { result[0] = "ok:" + response; }
            public void onError(String error) { result[0] = "error:" + error; }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void savedLoginTokenOpensLoggedInCalls() throws Exception {
        // Logged out, the server still answers, so the result starts with "ok:" and substring(3)
        // strips that tag; the body is a refusal.
        String refused = call(ApiUrls.msgListUrl).substring(3);
        // Resolving the refusal as a LoginBean gives null, while the plain resolve still reads its
        // message.
        assertNull(HttpRequest.resolve(refused, LoginBean.class));
        assertEquals("請先登錄", HttpRequest.resolve(refused).getMsg());
        LoginBean.DataBean user = loginNewUser("A100010001", "0910010001");
        assertTrue(Prefs.getBoolean("key_sp_islogin"));
        assertEquals("0910010001", Prefs.getStringOrEmpty("key_sp_mobile"));
        assertEquals("A100010001", Prefs.getStringOrEmpty("key_sp_cardId"));
        // The header holds the token that the login saved.
        assertEquals(user.getToken(), AppHelper.getTokenHeaders().get("token"));
        assertTrue(HttpRequest.resolve(call(ApiUrls.msgListUrl).substring(3)).isSuccess());
    }

    @Test
    public void refusedConnectionGivesOnError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertTrue(call("http://127.0.0.1:" + port + "/loan/login").startsWith("error:"));
    }

    @Test
    public void formatAmountGivesTwoDecimalsAndSeparators() {
        // There are always two decimals and a comma every three digits: 12345.6 gives 12,345.60,
        // and 0.5 keeps its leading zero.
        assertEquals("12,345.60", AppHelper.formatAmount(12345.6));
        assertEquals("1,234,567.00", AppHelper.formatAmount(1234567));
        assertEquals("0.50", AppHelper.formatAmount(0.5));
    }
}
