/*
 * Registers a new account from an ID card number, mobile number, SMS code and password, and can
 * also request the SMS code, posting each request as a JSON body. A Firebase instance token is
 * fetched when the view is set up and kept in pushToken; register sends it as registrationId only
 * if it has arrived by the time of submit. The SMS TimeButton keeps its countdown between
 * instances of this screen through restoreState in initData and saveState in onDestroy. After a
 * successful registration the login data is saved, the home screen is started, this screen
 * finishes and ActivityStack.finishAll is called.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoginBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.ActivityHome;
import com.orhanobut.logger.Logger;

import app.util.ActivityStack;
import app.util.HttpRequest2;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegister extends BaseActivity {
    private EditText identificationField;
    private EditText mobileField;
    private EditText passwordField;
    private EditText smsCodeField;
    private TimeButton smsButton;
    /**
     * Filled asynchronously by fetchPushToken and stays null until the Firebase task completes, so
     * a submit made before then sends no registrationId.
     */
    private String pushToken;

    /**
     * Only starts the Firebase request; the token arrives later on the listener, not when this
     * method returns.
     */
    private void fetchPushToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
                // When task.isSuccessful() is false the token is reset to null rather than kept
                // from an earlier run, and task.getException() is only logged.
                if (!task.isSuccessful()) {
                    pushToken = null;
                    Logger.t("BaseActivity").d((Object) ("获取token失败：" + task.getException()));
                    return;
                }
                // Get new Instance ID token
                pushToken = task.getResult().getToken();
                Logger.t("BaseActivity").d((Object) ("pushToken = " + pushToken));
            }
        });
    }

    @Override
    protected void initView() {
        fetchPushToken();
    }

    @Override
    protected void initData() {
        identificationField = (EditText) findViewById(R.id.et_identification);
        mobileField = (EditText) findViewById(R.id.et_mobile);
        passwordField = (EditText) findViewById(R.id.et_password);
        smsCodeField = (EditText) findViewById(R.id.et_sms);
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        // 注册按钮事件
        findViewById(R.id.tv_register).setOnClickListener(this);
        // 发送验证码事件
        smsButton = (TimeButton) findViewById(R.id.btn_sms);
        // Pairs with smsButton.saveState() in onDestroy, so a countdown left running by an earlier
        // instance of this screen is picked up again.
        smsButton.restoreState();
        // The suffix counts in seconds, so 60000L is the countdown length in milliseconds: a
        // 60-second wait between code requests.
        smsButton.setSuffix("秒可重發").setDefaultText("取得驗證碼").setDuration(60000L);
        smsButton.setOnClickListener(this);
        // Turns the SMS button on or off as the mobile field is edited, and leaves it alone while
        // a countdown is running.
        mobileField.addTextChangedListener(new TextWatcher() {
            private CharSequence beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tests beforeText, the sequence captured in beforeTextChanged, rather than s;
                // with text present the button is enabled only when getTime() <= 0, meaning no
                // countdown remains.
                if (beforeText.length() > 0) {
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
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.tv_register:
                String mIdentification = identificationField.getText().toString().trim();
                String mMobile = mobileField.getText().toString().trim();
                String mPassword = passwordField.getText().toString().trim();
                String mSMSCode = smsCodeField.getText().toString().trim();
                // Checks run in the order ID, mobile, SMS code, password; the first empty value
                // shows its toast and returns, so a single tap shows at most one message.
                if (TextUtils.isEmpty(mIdentification)) {
                    ToastUtil.showToast("請輸入身份證號");
                    return;
                }
                if (TextUtils.isEmpty(mMobile)) {
                    ToastUtil.showToast("請輸入手機號碼");
                    return;
                }
                if (TextUtils.isEmpty(mSMSCode)) {
                    ToastUtil.showToast("請輸入驗證碼");
                    return;
                }
                if (TextUtils.isEmpty(mPassword)) {
                    ToastUtil.showToast("請輸入密碼");
                    return;
                }
                register(mIdentification, mMobile, mSMSCode, mPassword);
                break;
            case R.id.btn_sms:
                // The mobile number is not checked here; the text watcher decides when this button
                // can be tapped.
                String mobile = mobileField.getText().toString().trim();
                getValidateCode(mobile);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stores the countdown before the activity is destroyed so restoreState in the next
        // initData can read it.
        smsButton.saveState();
        super.onDestroy();
    }

    /**
     * Posts {"mobile": mobileNo} to the validation-code endpoint; a server reply of either kind
     * shows its message, and a transport error only hides the loading dialog.
     */
    private void getValidateCode(String mobileNo) {
        // 弹出loading
        showLoadingDialog();
        // 创建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobileNo);
        String jsonParam = new Gson().toJson(params);
        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.validateCodeUrl);
        httpRequest2.setJsonBody(jsonParam);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String json) {
                // 收起loading
                dismissLoadingDialog();
                HttpRequest httpRequest = HttpRequest.resolve(json);
                if (httpRequest.isSuccess()) {
                    ToastUtil.showToast(httpRequest.getMsg());
                } else {
                    ToastUtil.showToast(httpRequest.getMsg());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityRegister.class);
        context.startActivity(intent);
    }

    /**
     * The JSON always carries idCard, mobileNo, validateCode and password; registrationId is added
     * only when a push token is held.
     */
    private void register(String idCard, String mobileNo, String validateCode, String password) {
        // 弹出loading
        showLoadingDialog();
        // 创建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("idCard", idCard);
        params.put("mobileNo", mobileNo);
        params.put("validateCode", validateCode);
        params.put("password", password);
        // TextUtils.isEmpty is true for null as well as "", so a failed or still-pending token
        // fetch leaves registrationId out.
        if (!TextUtils.isEmpty(pushToken)) {
            Logger.t("BaseActivity").d((Object) ("registrationId = " + pushToken));
            params.put("registrationId", pushToken);
        }
        String jsonParam = new Gson().toJson(params);
        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.registerUrl);
        httpRequest2.setJsonBody(jsonParam);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String json) {
                // 收起loading
                dismissLoadingDialog();
                // A non-null LoginBean is handled as success; otherwise the same JSON is parsed
                // again as a plain HttpRequest only to show its message.
                LoginBean loginBean = HttpRequest.resolve(json, LoginBean.class);
                if (loginBean != null) {
                    ToastUtil.showToast(loginBean.getMsg());
                    // 保存用户登录信息
                    AppHelper.saveLoginInfo(loginBean.getData());
                    // 启动首页
                    ActivityHome.start(activity);
                    finish();
                    // 结束所有界面
                    ActivityStack.getInstance().finishAll();
                } else {
                    HttpRequest httpRequest = HttpRequest.resolve(json);
                    ToastUtil.showToast(httpRequest.getMsg());
                }
            }
        });
    }

}
