/*
 * Holds the two loan applications in progress as static fields and offers small helpers to the
 * screens. saveLoginInfo writes the account into Prefs and getTokenHeaders reads the token back,
 * so a request made before login sends an empty token. The remaining helpers set text, format
 * amounts, set up a WebView, label picker buttons and load images.
 */
package com.torsania.easystar.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bumptech.glide.Glide;
import com.torsania.easystar.bean.http.LoanAddInfo;
import com.torsania.easystar.bean.http.LoanInfo;
import com.torsania.easystar.bean.http.LoginBean;

import app.util.Prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared state and small helpers of the screens.
 */
public class AppHelper {

    /**
     * The application being filled in: ActivityNewLoanA creates it, ActivityHtmlNewLoan posts it.
     */
    public static LoanInfo loanInfo;
    /**
     * The supplementary application: ActivityNewLoanF creates it, ActivityHtmlNewLoan posts it.
     */
    public static LoanAddInfo loanAddInfo;

    /**
     * The login token as header "token"; empty when nobody has logged in.
     */
    public static Map<String, String> getTokenHeaders() {
        // A fresh map on every call, so a caller can add headers without affecting anyone else.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", Prefs.getStringOrEmpty("key_sp_token"));
        return headers;
    }

    public static void saveLoginInfo(LoginBean.DataBean data) {
        // Sets the flag that ActivityHome checks before it opens settings.
        Prefs.putBoolean("key_sp_islogin", true);
        Prefs.putString("key_sp_account", data.getUserName());
        Prefs.putString("key_sp_account_en", data.getUserNameEn());
        Prefs.putString("key_sp_mobile", data.getMobileNo());
        Prefs.putString("key_sp_cardId", data.getIdCard());
        Prefs.putString("key_sp_email", data.getEmail());
        // The same key that getTokenHeaders reads from.
        Prefs.putString("key_sp_token", data.getToken());
    }

    /**
     * Leaves the view's text alone when text is null or empty.
     */
    public static void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Two decimals with thousands separators: 12345.6 gives "12,345.60".
     */
    public static String formatAmount(double amount) {
        // Locale.US symbols keep "," for grouping and "." for decimals whatever the device
        // language; -1234.5 gives "-1,234.50".
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(amount);
    }

    /**
     * Turns on JavaScript, DOM storage and file access (the pages' file chooser); the settings need
     * no context.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public static void applyWheelStyle(TimePickerBuilder builder) {
        // Only the two button labels change; every other picker setting stays as the caller left
        // it.
        builder.setSubmitText("確定");
        builder.setCancelText("取消");
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide loads asynchronously and sets the image once it is ready.
        Glide.with(context).load(url).into(imageView);
    }
}
