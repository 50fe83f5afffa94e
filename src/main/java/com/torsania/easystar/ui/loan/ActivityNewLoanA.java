/*
 * Runs the first step of a loan application, which builds a new AppHelper.loanInfo that later
 * screens keep filling. On start it clears that object, fills in any amount passed in, and
 * requests the LOAN_PERIOD and LOAN_PURPOSE dictionaries. Each dictionary that comes back
 * non-empty is cached and sets a default choice on both the view and loanInfo. Wheel dialogs let
 * the user change those choices. Next checks the amount, stores the optional other purpose and
 * opens ActivityNewLoanB, which keeps writing to the same loanInfo.
 */
package com.torsania.easystar.ui.loan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.DicList;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanInfo;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.orhanobut.logger.Logger;

import app.listener.OnWheelConfirmListener;

import app.util.DialogUtils;
import app.util.HttpRequest2;
import app.util.ListUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNewLoanA extends BaseActivity {
    private EditText amountInput, otherPurposeInput;
    private TextView repaymentView, loanPurposeView;
    /**
     * Keyed by dictionary type code; a key appears only after its request returns a non-empty
     * list, so until then the matching picker click does nothing.
     */
    private Map<String, List<DicList.DataBean>> dictData = new HashMap<>();
    /**
     * dictLoaded counts successful dictionary replies against dictTotal so the loading dialog
     * closes only once every request has succeeded.
     */
    private int dictTotal, dictLoaded;

    @Override
    protected void initView() {
        // A fresh object drops any earlier application data; ActivityNewLoanB and the submit page
        // work on this same instance.
        AppHelper.loanInfo = new LoanInfo();
        String amount = getIntent().getStringExtra("amount");
        if (amount != null) {
            // amountInput is read here, so initData must already have assigned it.
            amountInput.setText(amount);
            try {
                AppHelper.loanInfo.setApplyAmount(Double.parseDouble(amount));
            } catch (NumberFormatException e) {
                // Not a number, such as "." alone: next asks again.
            }
        }
        showLoadingDialog();
        // Set before either request is sent, so a fast reply compares against the right total of
        // two.
        dictTotal = 2;
        dictLoaded = 0;
        requestDictionary("LOAN_PERIOD");
        requestDictionary("LOAN_PURPOSE");
    }

    @Override
    protected void initData() {
        amountInput = findViewById(R.id.et_loan_amount);
        repaymentView = findViewById(R.id.tv_repayment);
        loanPurposeView = findViewById(R.id.tv_loan_purpose);
        otherPurposeInput = findViewById(R.id.et_other_purpose);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_repayment).setOnClickListener(this);
        findViewById(R.id.view_loan_purpose).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.view_repayment:
                // The cached list keeps the same order as the wheel names, so the confirmed
                // position indexes straight back into it.
                final List<DicList.DataBean> dataList = dictData.get("LOAN_PERIOD");
                if (dataList == null) return;
                List<String> list = new ArrayList<>();
                for (DicList.DataBean dataBean : dataList)
                    list.add(dataBean.getItemName());
                DialogUtils.showWheelDialog(activity, list, repaymentView.getText().toString(),
                        new OnWheelConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String value, int position) {
                                repaymentView.setText(value);
                                // Period codes must be numeric text; a non-numeric code would make
                                // Integer.valueOf throw.
                                AppHelper.loanInfo.setApplyPeriod(Integer.valueOf(dataList.get(position).getItemCode()));
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            case R.id.view_loan_purpose:
                final List<DicList.DataBean> purposeDataList = dictData.get("LOAN_PURPOSE");
                if (purposeDataList == null) return;
                List<String> purposeNames = new ArrayList<>();
                for (DicList.DataBean dataBean : purposeDataList)
                    purposeNames.add(dataBean.getItemName());
                DialogUtils.showWheelDialog(activity, purposeNames, loanPurposeView.getText().toString(),
                        new OnWheelConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String value, int position) {
                                loanPurposeView.setText(value);
                                // Purpose codes are stored as text, unlike the period, which is
                                // converted to an integer.
                                AppHelper.loanInfo.setLoanPurpose(purposeDataList.get(position).getItemCode());
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            case R.id.tv_next:
                String amount = amountInput.getText().toString().trim();
                String purpose = otherPurposeInput.getText().toString().trim();
                // An empty field and an unparseable one such as "abc" show the same toast; "5000"
                // passes and is stored as 5000.0.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtil.showToast("請輸入貸款金額");
                    return;
                }
                try {
                    AppHelper.loanInfo.setApplyAmount(Double.parseDouble(amount));
                } catch (NumberFormatException e) {
                    ToastUtil.showToast("請輸入貸款金額");
                    return;
                }
                // A blank field leaves otherPurpose unchanged on loanInfo instead of storing an
                // empty string.
                if (!TextUtils.isEmpty(purpose))
                    AppHelper.loanInfo.setOtherPurpose(purpose);
                // The JSON is only logged; nothing is sent from this step.
                final String json = new Gson().toJson(AppHelper.loanInfo);
                Logger.t("httpRequest").d(json);
                ActivityNewLoanB.start(activity);
                break;
        }
    }

    public static void start(Context context, String amount) {
        Intent intent = new Intent(context, ActivityNewLoanA.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    /**
     * Posts {"dictTypeCode": dictType} to dictListUrl; a successful reply caches the list and sets
     * that dictionary's default selection.
     */
    private void requestDictionary(final String dictType) {
        Map<String, String> params = new HashMap<>();
        params.put("dictTypeCode", dictType);
        final String json = new Gson().toJson(params);
        HttpRequest2 request = HttpRequest2.newInstance();
        request.setUrl(ApiUrls.dictListUrl);
        request.setHeaders(AppHelper.getTokenHeaders());
        request.setJsonBody(json);
        request.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // Any failure closes the dialog at once, even if the other request is still
                // pending.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                DicList dicList = HttpRequest.resolve(response, DicList.class);
                if (dicList != null && !ListUtils.isEmpty(dicList.getData())) {
                    dictData.put(dictType, dicList.getData());
                    String name = dicList.getData().get(0).getItemName();
                    String code = dicList.getData().get(0).getItemCode();
                    if ("LOAN_PERIOD".equals(dictType)) {
                        // With more than 12 periods the default is the 12th entry (index 11); with
                        // 12 or fewer it stays the first, so exactly 12 entries picks index 0.
                        if (dicList.getData().size() > 12) {
                            name = dicList.getData().get(11).getItemName();
                            code = dicList.getData().get(11).getItemCode();
                        }
                        repaymentView.setText(name);
                        // Uses parseInt, so the default period code must also be numeric.
                        AppHelper.loanInfo.setApplyPeriod(Integer.parseInt(code));
                    } else if ("LOAN_PURPOSE".equals(dictType)) {
                        loanPurposeView.setText(name);
                        AppHelper.loanInfo.setLoanPurpose(code);
                    }
                    // 字典加载成功计数
                    dictLoaded++;
                    // A reply that parses to null or an empty list takes the else branch, closes
                    // the dialog and leaves its picker disabled.
                    if (dictLoaded >= dictTotal)
                        dismissLoadingDialog();
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_a;
    }
}
