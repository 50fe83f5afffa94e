/*
 * Tests the account screens end to end with Robolectric: registering with an SMS code, logging in,
 * resetting a forgotten password, and saving settings. A last test checks each screen's order of
 * empty-field toasts. Results are checked in Prefs, in the screens started or finished, and in the
 * server's user records, which serverUser reads by reflection. The SMS countdown lives in
 * AppGlobals.lastTimes, outside any screen, so it survives screen restarts and is cleared after
 * every test. Fields are typed through their Editable, and the settings test subscribes itself to
 * EventBus to catch the BusInfoBean posted on save.
 */
package com.torsania.easystar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selvivik.AppGlobals;
import com.selvivik.widget.view.TimeButton;
import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.ui.ActivityHome;
import com.torsania.easystar.ui.pop.ActivitySetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import app.util.Prefs;

public class AccountTest extends AppTest {
    /**
     * Holds the last BusInfoBean received while this test is registered on EventBus, or null when
     * none arrived.
     */
    private BusInfoBean posted;

    @After
    public void forgetCountdown() {
        // The countdown is kept here across screens; left set, it would carry one test's countdown
        // into the next.
        AppGlobals.lastTimes = null;
    }

    /** Register from the login screen: SMS code with a countdown that outlives the screen, a wrong code, then success. */
    @Test
    public void registerCountsDownAndLogsIn() {
        ActivityLogin login = open(ActivityLogin.class);
        click(login.findViewById(R.id.ll_new_user_login));
        Intent intent = nextStarted(login);
        // Built with a controller rather than open, so this first register screen can be taken
        // through pause, stop and destroy below.
        ActivityController<ActivityRegister> first = Robolectric.buildActivity(ActivityRegister.class, intent).setup();
        TimeButton sms = first.get().findViewById(R.id.btn_sms);
        // The SMS button stays disabled until a mobile number is typed.
        assertFalse(sms.isEnabled());
        type(first.get(), R.id.et_mobile, "60000001");
        assertTrue(sms.isEnabled());
        click(sms);
        waitForToast("驗證碼已發送");
        assertFalse(sms.isEnabled());
        // 5\d matches any count from 50 to 59, so the countdown has started.
        waitFor(() -> sms.getText().toString().matches("5\\d秒可重發"));
        // The same intent opens a second screen below, which must show this countdown still
        // running.
        first.pause().stop().destroy();

        ActivityRegister register = open(intent);
        TimeButton again = register.findViewById(R.id.btn_sms);
        waitFor(() -> again.getText().toString().matches("5\\d秒可重發"));
        type(register, R.id.et_identification, "A600001");
        type(register, R.id.et_mobile, "60000001");
        // The mobile number is filled but the button stays disabled, because the countdown is
        // still running.
        assertFalse(again.isEnabled());
        type(register, R.id.et_password, "pw6");
        // A one-digit code is refused, and the screen must stay open.
        type(register, R.id.et_sms, "1");
        click(register.findViewById(R.id.tv_register));
        waitForToast("驗證碼不正確");
        assertFalse(register.isFinishing());
        // lastCode gives the code last sent to this number, so this attempt succeeds.
        type(register, R.id.et_sms, server.lastCode("60000001"));
        click(register.findViewById(R.id.tv_register));
        waitForToast("註冊成功");
        assertTrue(Prefs.getBoolean("key_sp_islogin"));
        assertEquals("A600001", Prefs.getStringOrEmpty("key_sp_cardId"));
        assertEquals(ActivityHome.class.getName(), nextStarted(register).getComponent().getClassName());
        // On success both the register screen and the login screen that started it close.
        assertTrue(register.isFinishing() && login.isFinishing());
        // Setting the time to 0 ends the countdown. The button must then be enabled again with its
        // default text.
        again.setTime(0);
        waitFor(() -> again.isEnabled() && again.getText().toString().equals("取得驗證碼"));
    }

    /** Home sends a logged-out user to login, which sends the push token; wrong then right password. */
    @Test
    public void loginSendsPushTokenAndOpensHome() throws Exception {
        loginNewUser("A600002", "60000002");
        // Clearing the flag makes home treat the user as logged out, so its new-loan tap opens
        // login.
        Prefs.putBoolean("key_sp_islogin", false);
        ActivityHome home = open(ActivityHome.class);
        click(home.findViewById(R.id.tv_new_loan));
        ActivityLogin login = open(nextStarted(home));
        type(login, R.id.et_identification, "A600002");
        type(login, R.id.et_password, "wrong");
        click(login.findViewById(R.id.tv_login));
        waitForToast("身份證號或密碼不正確");
        assertFalse(login.isFinishing());
        // secret1 is the password this user logs in with, so it must match what loginNewUser set.
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.tv_login));
        waitForToast("登錄成功");
        assertTrue(Prefs.getBoolean("key_sp_islogin") && login.isFinishing());
        assertEquals(ActivityHome.class.getName(), nextStarted(login).getComponent().getClassName());
        // Login must have stored the device's Firebase instance token as the user's registrationId
        // on the server.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), serverUser("A600002", "registrationId"));
    }

    /** Forgotten password: SMS code, new password twice, then the new password logs in. */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        loginNewUser("A600003", "60000003");
        Prefs.putBoolean("key_sp_islogin", false);
        ActivityLogin login = open(ActivityLogin.class);
        click(login.findViewById(R.id.tv_forget_password));
        ActivityForgetPsw forget = open(nextStarted(login));
        type(forget, R.id.et_identification, "A600003");
        type(forget, R.id.et_mobile, "60000003");
        click(forget.findViewById(R.id.btn_sms));
        waitForToast("驗證碼已發送");
        type(forget, R.id.et_sms, server.lastCode("60000003"));
        type(forget, R.id.et_password, "newpw6");
        type(forget, R.id.et_new_password, "newpw6");
        click(forget.findViewById(R.id.tv_forget));
        waitForToast("密碼已重設，請重新登錄");
        // The reset screen closes itself, and the login screen opened before it is used below with
        // the new password.
        assertTrue(forget.isFinishing());
        ((TimeButton) forget.findViewById(R.id.btn_sms)).saveState();
        type(login, R.id.et_identification, "A600003");
        type(login, R.id.et_password, "newpw6");
        click(login.findViewById(R.id.tv_login));
        waitForToast("登錄成功");
    }

    /** Settings from home's menu: filled from the login, push switch kept and sent, profile saved, event posted. */
    @Test
    public void settingsSavesProfileAndPushChoice() throws Exception {
        loginNewUser("A600004", "60000004");
        ActivityHome home = open(ActivityHome.class);
        click(home.findViewById(R.id.tab_more));
        // tab_more opens a popup window, and the settings entry is found in that window's content
        // view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_more_setting));
        ActivitySetting setting = open(nextStarted(home));
        // The ID card and mobile are prefilled from the logged-in user.
        assertEquals("A600004", text(setting, R.id.et_code));
        assertEquals("60000004", text(setting, R.id.et_mobile));
        Switch push = setting.findViewById(R.id.switch_view);
        assertTrue(push.isChecked());
        click(push);
        // The switch writes its state at once. Reading it with default true shows the key was
        // written as false, not merely absent.
        assertFalse(Prefs.getBoolean("key_sp_push_switch", true));
        type(setting, R.id.et_userNameEn, "Chan Tai Man");
        type(setting, R.id.et_userName, "陳大文");
        type(setting, R.id.et_email, "tm@example.com");
        type(setting, R.id.et_psw, "set6");
        type(setting, R.id.et_psw_a, "set6");
        // Registered only around the save, so posted holds just the event the save sends.
        EventBus.getDefault().register(this);
        click(setting.findViewById(R.id.tv_next));
        waitForToast("資料已更新");
        EventBus.getDefault().unregister(this);
        assertTrue(posted != null && setting.isFinishing());
        assertEquals("陳大文", Prefs.getStringOrEmpty("key_sp_account"));
        // Turning push off reaches the server as N, and the new password replaces the old one
        // there.
        assertEquals("N", serverUser("A600004", "blnReceiveMsg"));
        assertEquals("set6", serverUser("A600004", "password"));
    }

    @Subscribe
    public void onInfo(BusInfoBean event) {
        posted = event;
    }

    /** Each screen's checks: the first empty field's toast in order, then differing new passwords. */
    @Test
    public void emptyFieldsAndDifferingPasswords() throws Exception {
        // The register and login screens have one toast per field, checked in the order given.
        checkFields(open(ActivityRegister.class), R.id.tv_register,
                new int[]{R.id.et_identification, R.id.et_mobile, R.id.et_sms, R.id.et_password},
                "請輸入身份證號", "請輸入手機號碼", "請輸入驗證碼", "請輸入密碼");
        checkFields(open(ActivityLogin.class), R.id.tv_login, new int[]{R.id.et_identification, R.id.et_password},
                "請輸入身份證號", "請輸入密碼");
        // Six toasts for five fields. Once all are filled, the passwords hold v3 and v4, which
        // differ, so the last toast must be the mismatch.
        checkFields(open(ActivityForgetPsw.class), R.id.tv_forget,
                new int[]{R.id.et_identification, R.id.et_mobile, R.id.et_sms, R.id.et_password, R.id.et_new_password},
                "請輸入身份證號", "請輸入手機號碼", "請輸入驗證碼", "請輸入新密碼", "請再次輸入新密碼", "兩次輸入的新密碼不一樣");
        // The settings screen is opened for a logged-in user and prefills ID card and mobile from
        // it; checkFields clears them first.
        loginNewUser("A600005", "60000005");
        // Eight toasts for seven fields; the passwords end as v5 and v6, which differ.
        checkFields(open(ActivitySetting.class), R.id.tv_next,
                new int[]{R.id.et_userNameEn, R.id.et_userName, R.id.et_code, R.id.et_email, R.id.et_mobile, R.id.et_psw, R.id.et_psw_a},
                "請輸入英文姓名", "請輸入中文姓名", "請輸入身份證號", "請輸入電郵地址", "請輸入手機號碼", "請輸入新密碼",
                "請再次輸入新密碼", "兩次輸入的新密碼不一樣");
    }

    /** Taps the button with all fields empty, then with them filled one by one, expecting each toast. */
    private static void checkFields(Activity screen, int button, int[] fields, String... toasts) {
        for (int field : fields) {
            // All fields are emptied first, because screens such as settings open with some fields
            // already filled.
            type(screen, field, "");
        }
        for (int i = 0; i < toasts.length; i++) {
            click(screen.findViewById(button));
            assertEquals(toasts[i], lastToast());
            // When toasts outnumber fields, the extra ones are checked with every field filled,
            // each with v plus its own index.
            if (i < fields.length) {
                type(screen, fields[i], "v" + i);
            }
        }
    }

    /** Replaces a field's text as the keyboard does, through its Editable. */
    private static void type(Activity screen, int id, String text) {
        Editable editable = ((EditText) screen.findViewById(id)).getText();
        editable.replace(0, editable.length(), text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** A field of the server stand-in's user with this ID card (it has no reader for them). */
    private static String serverUser(String idCard, String name) throws Exception {
        // The server keeps its users in a private map named users, keyed by ID card, so it is read
        // by reflection.
        Field users = server.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(server)).get(idCard);
        // The named field must exist on the user and hold a String, or the lookup or the cast
        // below fails.
        Field field = user.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(user);
    }
}
