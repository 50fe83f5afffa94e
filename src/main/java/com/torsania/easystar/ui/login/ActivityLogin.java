/*
 * Signs a user in with ID card number and password. initView starts an asynchronous Firebase
 * request for the push token, and login adds it as registrationId only if it has arrived and is
 * non-empty. On a parsed login response the data is saved through AppHelper, the home screen is
 * opened, and this activity and the activity stack are finished. The other two links open the
 * forgot-password and registration screens.
 */
package com.torsania.easystar.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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

public class ActivityLogin extends BaseActivity{

    private EditText identityEdit;
    private EditText passwordEdit;

    /**
     * Null until the Firebase task completes and reset to null if it fails; a login sent before
     * completion omits the token.
     */
    private String pushToken;

    private void fetchPushToken() {

        //获取Firebase推送的token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    // Runs when the Firebase task completes, which may be after the user has
                    // already pressed login.
                    pushToken = task.getResult().getToken();
                    Logger.t("BaseActivity").d((Object) ("pushToken = " + pushToken));
                } else {
                    pushToken = null;
                    Logger.t("BaseActivity").d((Object) ("获取token失败：" + task.getException()));
                }
            }
        });
    }

    @Override
    protected void initView() {
        fetchPushToken();
    }

    @Override
    protected void initData() {
        identityEdit = findViewById(R.id.et_identification);
        passwordEdit = findViewById(R.id.et_password);

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.ll_new_user_login).setOnClickListener(this);
        // The back arrow in the title bar is hidden on this screen.
        findViewById(R.id.iv_titlebar_back).setVisibility(View.GONE);
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_login) {
            String idCard = identityEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // ID is checked before password, so only the first empty field is reported.
            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showToast("請輸入身份證號");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast("請輸入密碼");
            } else {
                login(idCard, password);
            }

        } else if (id == R.id.tv_forget_password) {
            ActivityForgetPsw.start(activity);

        } else if (id == R.id.ll_new_user_login) {
            ActivityRegister.start(activity);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    private void login(String idCard, String password) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("idCard", idCard);
        params.put("password", password);
        // TextUtils.isEmpty treats both null and "" as empty, so a failed or pending token fetch
        // leaves registrationId out.
        if (!TextUtils.isEmpty(pushToken)) {
            Logger.t("BaseActivity").d((Object) ("registrationId = " + pushToken));
            params.put("registrationId", pushToken);
        }
        String jsonParams = new Gson().toJson(params);

        HttpRequest2 httpRequest = HttpRequest2.newInstance();
        httpRequest.setUrl(ApiUrls.loginUrl);
        httpRequest.setJsonBody(jsonParams);
        httpRequest.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // On failure only the dialog is closed; no message is shown.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                LoginBean loginBean = HttpRequest.resolve(response, LoginBean.class);
                // A non-null LoginBean is treated as success; otherwise the response is parsed
                // generically just to show its message.
                if (loginBean != null) {
                    ToastUtil.showToast(loginBean.getMsg());
                    // Login data is saved before home opens.
                    AppHelper.saveLoginInfo(loginBean.getData());
                    // Home is started before this activity and the stack are finished.
                    ActivityHome.start(activity);
                    finish();
                    ActivityStack.getInstance().finishAll();
                } else {
                    HttpRequest request = HttpRequest.resolve(response);
                    ToastUtil.showToast(request.getMsg());
                }
            }
        });
    }
}
