/*
 * Shows an HTML page from FragmentHtml inside this activity and, depending on the "type" extra,
 * submits one of two loan payloads. Type "01" serializes AppHelper.loanInfo to saveApplyLoanUrl,
 * and "02" serializes AppHelper.loanAddInfo to saveAddApproveLoanUrl. Both payloads are shared
 * objects that other screens fill in. A reply that parses as ApplyLoan opens ActivityNewLoanD or
 * ActivityNewLoanI with its data and posts a BusInfoBean on EventBus; any other reply shows the
 * server message. initView writes to titleView, which initData assigns, so initData must run
 * first.
 */
package com.torsania.easystar.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.bean.http.ApplyLoan;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.home.FragmentHtml;
import com.orhanobut.logger.Logger;

import app.util.HttpRequest2;
import app.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ActivityHtmlNewLoan extends BaseActivity {
    /**
     * Copied from the intent in initView: "01" picks the application submit and "02" the
     * additional approval submit; onBaseClick does nothing for other values.
     */
    private String type;
    /**
     * Either created or looked up by its "fragment_about" tag in onCreate, depending on whether
     * the activity is being restored.
     */
    private FragmentHtml contentFragment;
    private TextView titleView;

    // Submits the additional approval info and opens the result page
    private void submitLoanAddInfo() {
        showLoadingDialog();
        // Sends the shared loanAddInfo as it stands; the loading dialog is dismissed in both
        // callbacks, so it never stays up after a reply.
        final String json = new Gson().toJson(AppHelper.loanAddInfo);
        Logger.t("httpRequest").d(json);
        HttpRequest2 request = HttpRequest2.newInstance();
        request.setUrl(ApiUrls.saveAddApproveLoanUrl);
        request.setHeaders(AppHelper.getTokenHeaders());
        request.setJsonBody(json);
        request.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                // The reply is parsed twice: generically for its message, and as ApplyLoan; a null
                // ApplyLoan shows that message and stays on this page.
                HttpRequest httpRequest = HttpRequest.resolve(response);
                ApplyLoan applyLoan = HttpRequest.resolve(response, ApplyLoan.class);
                if (applyLoan != null) {
                    ActivityNewLoanI.start(activity, applyLoan.getData());
                    // Notifies any EventBus subscribers of BusInfoBean only after a successful
                    // submit.
                    EventBus.getDefault().post(new BusInfoBean());
                } else {
                    ToastUtil.showToast(httpRequest.getMsg());
                }
            }
        });
    }

    // Submits the loan application and opens the result page
    private void submitLoanInfo() {
        showLoadingDialog();
        // Same flow as submitLoanAddInfo but with loanInfo, the apply URL and ActivityNewLoanD as
        // the next page.
        final String json = new Gson().toJson(AppHelper.loanInfo);
        Logger.t("httpRequest").d(json);
        HttpRequest2 request = HttpRequest2.newInstance();
        request.setUrl(ApiUrls.saveApplyLoanUrl);
        request.setHeaders(AppHelper.getTokenHeaders());
        request.setJsonBody(json);
        request.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                HttpRequest httpRequest = HttpRequest.resolve(response);
                ApplyLoan applyLoan = HttpRequest.resolve(response, ApplyLoan.class);
                if (applyLoan != null) {
                    ActivityNewLoanD.start(activity, applyLoan.getData());
                    EventBus.getDefault().post(new BusInfoBean());
                } else {
                    ToastUtil.showToast(httpRequest.getMsg());
                }
            }
        });
    }

    @Override
    protected void initView() {
        // The extra must be present because equals is called on it directly; values other than
        // "01" and "02" leave the title as the layout set it.
        type = getIntent().getStringExtra("type");
        if (type.equals("01"))
            titleView.setText("EASY即批");
        else if (type.equals("02"))
            titleView.setText("加批補充資料");
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.tv_back) {
            // The tv_back button, not tv_next, sends the request; tv_next only closes the page.
            if (type.equals("01"))
                submitLoanInfo();
            else if (type.equals("02"))
                submitLoanAddInfo();
        } else if (id == R.id.tv_next) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment manager has already re-added the fragment, so it is looked up by
        // tag rather than added a second time.
        if (savedInstanceState == null) {
            // 不存在则新建一个
            contentFragment = FragmentHtml.newInstance("03");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.view_content, contentFragment, "fragment_about");
            transaction.commit();
        } else {
            // 如果存在直接进行调用
            contentFragment = (FragmentHtml) (getSupportFragmentManager().findFragmentByTag("fragment_about"));
        }
    }

    /**
     * The type given here is what initView and onBaseClick branch on.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ActivityHtmlNewLoan.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_new_loan;
    }
}
