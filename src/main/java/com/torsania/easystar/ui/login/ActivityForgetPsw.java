/*
 * Resets a forgotten password through SMS verification. Editing the mobile field enables or
 * disables the countdown SMS button, which requests a code for the typed number. The reset button
 * checks five inputs in a fixed order before posting the reset; the activity finishes only if the
 * server reports success. The countdown's state is restored in initData and saved in onDestroy.
 */
package com.torsania.easystar.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selvivik.widget.view.TimeButton;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.selvivik.BaseActivity;

import app.util.HttpRequest2;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityForgetPsw extends BaseActivity {

    private TimeButton smsButton;
    private EditText identityEdit;
    private EditText mobileEdit;
    private EditText newPasswordEdit;
    private EditText passwordEdit;
    private EditText smsEdit;

    /**
     * Posts {"mobile": number} as JSON without token headers; the server's message is shown as a
     * toast whether or not the request succeeds.
     */
    private void requestSmsCode(String mobile) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        String jsonParams = new Gson().toJson(params);

        HttpRequest2 httpRequest = HttpRequest2.newInstance();
        httpRequest.setUrl(ApiUrls.validateCodeUrl);
        httpRequest.setJsonBody(jsonParams);
        httpRequest.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                HttpRequest request = HttpRequest.resolve(response);
                // Both branches show the server's message, so the outcome is visible to the user
                // only through its wording.
                if (request.isSuccess()) {
                    ToastUtil.showToast(request.getMsg());
                } else {
                    ToastUtil.showToast(request.getMsg());
                }
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        identityEdit = findViewById(R.id.et_identification);
        mobileEdit = findViewById(R.id.et_mobile);
        passwordEdit = findViewById(R.id.et_password);
        newPasswordEdit = findViewById(R.id.et_new_password);
        smsEdit = findViewById(R.id.et_sms);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);

        //验证码倒计时
        smsButton = findViewById(R.id.btn_sms);
        // Restored before text and duration are set, pairing with saveState in onDestroy.
        smsButton.restoreState();
        // Countdown length in milliseconds: 60000 is 60 seconds.
        smsButton.setSuffix("秒可重發").setDefaultText("取得驗証碼").setDuration(60000L);
        smsButton.setOnClickListener(this);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text sequence passed to beforeTextChanged; afterTextChanged tests its
            // length.
            private CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty number re-enables the button only if getTime() is zero or less, so a
                // running countdown is not cut short; an empty one always disables it.
                if (previousText.length() > 0) {
                    if (smsButton.getTime() <= 0) {
                        smsButton.setEnabled(true);
                    }
                } else {
                    smsButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.btn_sms) {
            // No emptiness check here; the button is disabled while previousText is empty.
            String phoneNumber = mobileEdit.getText().toString().trim();
            requestSmsCode(phoneNumber);
        } else if (id == R.id.tv_forget) {
            String idCard = identityEdit.getText().toString().trim();
            String mobileNo = mobileEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String newPassword = newPasswordEdit.getText().toString().trim();
            String validateCode = smsEdit.getText().toString().trim();

            // Checks run in order ID, mobile, code, password, repeat, match, and only the first
            // failure is reported.
            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showToast("請輸入身份證號");
            } else if (TextUtils.isEmpty(mobileNo)) {
                ToastUtil.showToast("請輸入手機號碼");
            } else if (TextUtils.isEmpty(validateCode)) {
                ToastUtil.showToast("請輸入驗證碼");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast("請輸入新密碼");
            } else if (TextUtils.isEmpty(newPassword)) {
                ToastUtil.showToast("請再次輸入新密碼");
            } else if (!password.equals(newPassword)) {
                ToastUtil.showToast("兩次輸入的新密碼不一樣");
            } else {
                // Sends password rather than newPassword; they are equal once this branch is
                // reached.
                resetPassword(idCard, mobileNo, validateCode, password);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy so the countdown can be restored on the next start of this
        // screen.
        smsButton.saveState();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityForgetPsw.class));
    }

    /**
     * Posts idCard, mobileNo, validateCode and password as JSON without token headers.
     */
    private void resetPassword(String identification, String mobile, String sms, String password) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("idCard", identification);
        params.put("mobileNo", mobile);
        params.put("validateCode", sms);
        params.put("password", password);
        String jsonParams = new Gson().toJson(params);

        HttpRequest2 httpRequest = HttpRequest2.newInstance();
        httpRequest.setUrl(ApiUrls.forgetPasswordUrl);
        httpRequest.setJsonBody(jsonParams);
        httpRequest.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                HttpRequest request = HttpRequest.resolve(response);
                if (request.isSuccess()) {
                    ToastUtil.showToast(request.getMsg());
                    // Closes the screen only on success; a failure keeps the entered values so the
                    // user can retry.
                    finish();
                } else {
                    ToastUtil.showToast(request.getMsg());
                }
            }
        });
    }
}
