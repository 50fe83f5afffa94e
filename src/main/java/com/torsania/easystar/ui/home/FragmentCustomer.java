/*
 * Offers two contact buttons, a WhatsApp chat and a phone call, whose numbers come from a
 * dictionary request sent when the view is set up. The response fills whatsappNumber and
 * phoneNumber by item code, and a click builds the matching URI and opens it through an
 * ACTION_VIEW intent. Until the request succeeds both fields stay null, so clicks do nothing.
 */
package com.torsania.easystar.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.selvivik.BaseFragment;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.DicList;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;

import app.util.HttpRequest2;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系客服
 */
public class FragmentCustomer extends BaseFragment {
    /**
     * Both numbers are written only from the request callback and read only on click; either stays
     * null if the response has no item with its code.
     */
    private String whatsappNumber;
    private String phoneNumber;

    /**
     * 加载客服电话
     */
    private void loadContacts() {
        showLoadingDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("dictTypeCode", "SYS_PARAM");
        String jsonBody = new Gson().toJson(map);

        HttpRequest2 req = HttpRequest2.newInstance();
        req.setUrl(ApiUrls.dictListUrl);
        req.setHeaders(AppHelper.getTokenHeaders());
        req.setJsonBody(jsonBody);
        req.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                DicList dicList = HttpRequest.resolve(result, DicList.class);
                if (null != dicList) {
                    // Items are matched by code; if a code appears more than once, the last item
                    // wins.
                    for (DicList.DataBean dataBean : dicList.getData()) {
                        if (dataBean.getItemCode().equals("CUSTOMER_SERVICE_NO")) {
                            whatsappNumber = dataBean.getItemName();
                        } else if (dataBean.getItemCode().equals("CUSTOMER_SERVICE_TEL")) {
                            phoneNumber = dataBean.getItemName();
                        }
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 创建FragmentCustomer实例
     */
    public static FragmentCustomer newInstance() {
        return new FragmentCustomer();
    }

    @Override
    protected void initView() {
        loadContacts();
    }

    @Override
    protected void initData() {
        findViewById(R.id.btn_app_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_app_phone).setOnClickListener(this);
    }

    /**
     * An ACTION_VIEW intent with no handler throws ActivityNotFoundException; it is caught so the
     * fragment does not crash, and only a whatsapp: URI shows a toast.
     */
    private void openUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (uri.startsWith("whatsapp:")) {
                ToastUtil.showToast(R.string.whatsapp_is_not_installed);
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_app_phone:
                if (!TextUtils.isEmpty(phoneNumber)) {
                    openUri("tel:" + phoneNumber);
                }
                break;
            case R.id.btn_app_whatsapp:
                if (!TextUtils.isEmpty(whatsappNumber)) {
                    openUri("whatsapp://send?phone=" + whatsappNumber + "&text=&source=&data=");
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customer;
    }
}
