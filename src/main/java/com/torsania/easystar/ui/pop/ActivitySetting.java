/*
 * Edits the signed-in user's profile and password. fillFormFromPrefs fills the fields from stored
 * preferences and sets the push switch, and every change of that switch is written straight back
 * to preferences. On submit, all seven fields must be non-empty and the two passwords equal before
 * submitSettings posts the profile with the token headers. A successful reply saves the returned
 * login data, posts a BusInfoBean on the default EventBus and closes the screen.
 */
package com.torsania.easystar.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoginBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;

import app.util.HttpRequest2;
import app.util.Prefs;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivitySetting extends BaseActivity {
    private EditText userNameField;
    private EditText userNameEnField;
    private EditText mobileField;
    private EditText cardIdField;
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    /**
     * Shown state of key_sp_push_switch; submitSettings reads the preference, not this switch.
     */
    private Switch pushSwitch;

    @Override
    protected void initView() {
        // Needs the fields and pushSwitch found in initData.
        fillFormFromPrefs();
    }

    @Override
    protected void initData() {
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

        userNameEnField = (EditText) findViewById(R.id.et_userNameEn);
        userNameField = (EditText) findViewById(R.id.et_userName);
        mobileField = (EditText) findViewById(R.id.et_mobile);
        cardIdField = (EditText) findViewById(R.id.et_code);
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_psw);
        confirmPasswordField = (EditText) findViewById(R.id.et_psw_a);

        pushSwitch = (Switch) findViewById(R.id.switch_view);
        // Writes the preference on each change, so submitSettings sees the current choice without
        // reading the switch itself.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.putBoolean("key_sp_push_switch", isChecked);
            }
        });
    }

    @Override
    public void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.tv_next:
                String mENTName = userNameEnField.getText().toString().trim();
                String mCHTName = userNameField.getText().toString().trim();
                String mMobile = mobileField.getText().toString().trim();
                String mCardId = cardIdField.getText().toString().trim();
                String mEmail = emailField.getText().toString().trim();
                String mPassword = passwordField.getText().toString().trim();
                String mConfirmPassword = confirmPasswordField.getText().toString().trim();
                // Checks run English name, Chinese name, ID, email, mobile, then both passwords,
                // stopping at the first failure with one toast.
                if (TextUtils.isEmpty(mENTName)) {
                    ToastUtil.showToast("請輸入英文姓名");
                    return;
                }
                if (TextUtils.isEmpty(mCHTName)) {
                    ToastUtil.showToast("請輸入中文姓名");
                    return;
                }
                if (TextUtils.isEmpty(mCardId)) {
                    ToastUtil.showToast("請輸入身份證號");
                    return;
                }
                if (TextUtils.isEmpty(mEmail)) {
                    ToastUtil.showToast("請輸入電郵地址");
                    return;
                }
                if (TextUtils.isEmpty(mMobile)) {
                    ToastUtil.showToast("請輸入手機號碼");
                    return;
                }
                if (TextUtils.isEmpty(mPassword)) {
                    ToastUtil.showToast("請輸入新密碼");
                    return;
                }
                if (TextUtils.isEmpty(mConfirmPassword)) {
                    ToastUtil.showToast("請再次輸入新密碼");
                    return;
                }
                // Compared after trimming, so "abc " and "abc" count as the same password.
                if (!mPassword.equals(mConfirmPassword)) {
                    ToastUtil.showToast("兩次輸入的新密碼不一樣");
                    return;
                }
                submitSettings(mENTName, mCHTName, mMobile, mCardId, mEmail, mPassword);
                break;
        }
    }

    public void fillFormFromPrefs() {
        // Only the five profile fields are filled from preferences; the two password fields are
        // left for the user to type.
        AppHelper.setTextIfNotEmpty(userNameEnField, Prefs.getStringOrEmpty("key_sp_account_en"));
        AppHelper.setTextIfNotEmpty(userNameField, Prefs.getStringOrEmpty("key_sp_account"));
        AppHelper.setTextIfNotEmpty(mobileField, Prefs.getStringOrEmpty("key_sp_mobile"));
        AppHelper.setTextIfNotEmpty(cardIdField, Prefs.getStringOrEmpty("key_sp_cardId"));
        AppHelper.setTextIfNotEmpty(emailField, Prefs.getStringOrEmpty("key_sp_email"));

        // Defaults to true when nothing is stored, so the switch starts on for a user with no
        // saved choice.
        boolean isSwitch = Prefs.getBoolean("key_sp_push_switch", true);
        pushSwitch.setChecked(isSwitch);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySetting.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    private void submitSettings(String userNameEn, String userName, String mobileNo, String idCard, String email, String password) {
        // 弹出loading
        showLoadingDialog();
        // 创建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("userNameEn", userNameEn);
        params.put("userName", userName);
        params.put("mobileNo", mobileNo);
        params.put("idCard", idCard);
        params.put("email", email);
        // Sent as the string blnReceiveMsg: true gives "Y", false gives "N".
        boolean isSwitch = Prefs.getBoolean("key_sp_push_switch");
        if (isSwitch) {
            params.put("blnReceiveMsg", "Y");
        } else {
            params.put("blnReceiveMsg", "N");
        }
        params.put("password", password);
        String jsonParam = new Gson().toJson(params);
        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.updateUserInfoUrl);
        // 设置token请求头
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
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
                // A non-null LoginBean counts as success; otherwise the same JSON is parsed again
                // as HttpRequest only to show its message.
                LoginBean loginBean = HttpRequest.resolve(json, LoginBean.class);
                if (loginBean != null) {
                    ToastUtil.showToast(loginBean.getMsg());
                    // 保存用户登录信息
                    AppHelper.saveLoginInfo(loginBean.getData());
                    // 推送信息用于刷新界面
                    BusInfoBean mRefreshEvent = new BusInfoBean();
                    EventBus.getDefault().post(mRefreshEvent);
                    finish();
                } else {
                    HttpRequest httpRequest = HttpRequest.resolve(json);
                    ToastUtil.showToast(httpRequest.getMsg());
                }
            }
        });

    }

}
