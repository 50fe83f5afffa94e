/*
 * A loan calculator screen. It sends the entered amount, period and annual rate as JSON to the
 * calculation endpoint and shows the returned monthly payment, interest and total. A second button
 * passes the amount on to the loan application flow. The activity is the click listener for all
 * three buttons, and onBaseClick dispatches by view id.
 */
package com.torsania.easystar.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.CalculateLoan;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.loan.ActivityNewLoanA;

import app.util.HttpRequest2;
import app.util.Prefs;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityCalculation extends BaseActivity {

    private EditText loanAmountInput;
    private EditText repaymentInput;
    private EditText interestRateInput;
    private TextView monthlyPaymentText;
    private TextView interestAmountText;
    private TextView totalAmountText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_calculation;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_next_a).setOnClickListener(this);
        loanAmountInput = findViewById(R.id.et_loan_amount);
        repaymentInput = findViewById(R.id.et_repayment);
        interestRateInput = findViewById(R.id.et_interest_rate);
        monthlyPaymentText = findViewById(R.id.tv_monthlyPaymentAmount);
        interestAmountText = findViewById(R.id.tv_interestAmount);
        totalAmountText = findViewById(R.id.tv_totalAmount);
    }

    @Override
    public void onBaseClick(View v) {
        // Fields are checked in the order amount, period, rate; the first empty one shows its
        // toast and stops the request. No numeric parsing happens here, so the trimmed strings are
        // sent exactly as typed.
        if (v.getId() == R.id.iv_titlebar_back) {
            finish();
        } else if (v.getId() == R.id.tv_next) {

            String loanAmount = loanAmountInput.getText().toString().trim();
            String loanPeriod = repaymentInput.getText().toString().trim();
            String loanRate = interestRateInput.getText().toString().trim();
            if (TextUtils.isEmpty(loanAmount)) {
                ToastUtil.showToast("貸款金額不能為空");
                return;
            }
            if (TextUtils.isEmpty(loanPeriod)) {
                ToastUtil.showToast("供款期數不能為空");
                return;
            }
            if (TextUtils.isEmpty(loanRate)) {
                ToastUtil.showToast("供款年利率不能為空");
                return;
            }
            //计算贷款
            calculateLoan(loanAmount, loanPeriod, loanRate);
        } else if (v.getId() == R.id.tv_next_a) {

            String loanAmount = loanAmountInput.getText().toString().trim();
            if (TextUtils.isEmpty(loanAmount)) {
                ToastUtil.showToast("貸款金額不能為空");
                return;
            }

            // Reads the login flag from Prefs. Without a login the screen just closes, returning
            // to the previous one.
            boolean isLogin = Prefs.getBoolean("key_sp_islogin");
            if (isLogin) {
                ActivityNewLoanA.start(activity, loanAmount);//填写贷款信息
            } else {
                finish();
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityCalculation.class);
        context.startActivity(intent);
    }

    private void calculateLoan(String loanAmount, String loanPeriod, String loanRate) {

        // Both callbacks dismiss this dialog, so it cannot stay open after the request ends.
        showLoadingDialog();

        // Every value is sent as a string, giving a body such as
        // {"loanAmount":"10000","loanPeriod":"12","loanRate":"3.5"}.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("loanAmount", loanAmount);
        bodyMap.put("loanPeriod", loanPeriod);
        bodyMap.put("loanRate", loanRate);
        String jsonBody = new Gson().toJson(bodyMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.calculateLoanUrl);
        httpRequest2.setJsonBody(jsonBody);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // On error the three result fields keep whatever they showed before.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                // A null result from resolve leaves the fields unchanged. Otherwise each amount is
                // formatted by AppHelper.formatAmount and shown with a "$ " prefix.
                CalculateLoan calculation = HttpRequest.resolve(response, CalculateLoan.class);
                if (calculation != null) {
                    monthlyPaymentText.setText("$ " + AppHelper.formatAmount(calculation.getData().getMonthlyPaymentAmount()));
                    interestAmountText.setText("$ " + AppHelper.formatAmount(calculation.getData().getInterestAmount()));
                    totalAmountText.setText("$ " + AppHelper.formatAmount(calculation.getData().getTotalAmount()));
                }
            }
        });
    }
}
