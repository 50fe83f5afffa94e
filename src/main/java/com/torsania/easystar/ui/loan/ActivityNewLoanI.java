/*
 * Shows the details of one loan record. The caller passes loanRecordId through start; initView
 * sends it to the view-loan-record endpoint with the token headers, and the response fills six
 * text views. The next button opens the home screen.
 */
package com.torsania.easystar.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanDetail;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.ActivityHome;

import app.util.HttpRequest2;

import java.util.HashMap;
import java.util.Map;

public class ActivityNewLoanI extends BaseActivity {

    private TextView loanNoView;
    private TextView applyDateView;
    private TextView loanAmountView;
    private TextView loanPeriodView;
    private TextView repaymentView;
    private TextView rateView;
    /**
     * Last record item returned by the server, kept after it is shown.
     */
    private LoanDetail.ItemsBean loanItem;

    @Override
    protected void initView() {
        // Null when the activity was started without this extra; the value is still sent as is.
        String loanRecordId = getIntent().getStringExtra("loanRecordId");
        loadLoanDetail(loanRecordId);
    }

    @Override
    protected void initData() {
        // The response callback writes into these views, so they must be assigned before the
        // request's reply arrives.
        loanNoView = findViewById(R.id.tv_loanNo);
        applyDateView = findViewById(R.id.tv_applyDate);
        loanAmountView = findViewById(R.id.tv_loanAmount);
        loanPeriodView = findViewById(R.id.tv_loanPeriod);
        repaymentView = findViewById(R.id.tv_perMonthlyRepaid);
        rateView = findViewById(R.id.tv_loanRate);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);

        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();

        } else if (id == R.id.tv_next) {
            // Opens home without finishing this activity.
            ActivityHome.start(activity);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_i;
    }

    /**
     * Posts {"loanRecordId": id} as JSON and fills the views from the data item of the reply.
     */
    private void loadLoanDetail(String loanRecordId) {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("loanRecordId", loanRecordId);
        String jsonParams = new Gson().toJson(params);

        HttpRequest2 httpRequest = HttpRequest2.newInstance();
        httpRequest.setUrl(ApiUrls.viewLoanRecordUrl);
        httpRequest.setHeaders(AppHelper.getTokenHeaders());
        httpRequest.setJsonBody(jsonParams);
        httpRequest.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // On failure only the dialog is closed; the views keep their layout text and no
                // message is shown.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                LoanDetail loanDetail = HttpRequest.resolve(response, LoanDetail.class);
                // Either a null parse result or a null data item leaves every view unchanged.
                if (loanDetail != null) {
                    loanItem = loanDetail.getData();
                    if (loanItem != null) {
                        loanNoView.setText(loanItem.getLoanNo());
                        applyDateView.setText(loanItem.getApplyDate());
                        loanAmountView.setText(loanItem.getLoanAmount());
                        loanPeriodView.setText(loanItem.getLoanPeriod());
                        repaymentView.setText(loanItem.getPerMonthlyRepaid());
                        rateView.setText(loanItem.getLoanRate());
                    }
                }
            }
        });
    }

    /**
     * Puts loanRecordId in the intent, where initView reads it under the same key.
     */
    public static void start(Context context, String loanRecordId) {
        Intent intent = new Intent(context, ActivityNewLoanI.class);
        intent.putExtra("loanRecordId", loanRecordId);
        context.startActivity(intent);
    }
}
