/*
 * Collects the residence, phone, income and repayment part of a loan application and the three
 * dictionary-backed choices that go with it. initView shows a loading dialog and starts three
 * dictionary requests. Each non-empty reply is cached in dictionaryMap, and its first item is
 * shown and written to AppHelper.loanInfo. The dialog closes when all three have arrived or when
 * any one fails. Tapping a selector builds a wheel from the cached names and stores the picked
 * item's code. Next checks the four text fields, copies them into loanInfo and opens
 * ActivityHtmlNewLoan.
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
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.orhanobut.logger.Logger;

import app.util.DialogUtils;
import app.util.HttpRequest2;
import app.util.ListUtils;
import app.util.ToastUtil;
import app.listener.OnWheelConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我要借钱-提交信息
 */

public class ActivityNewLoanC extends BaseActivity {

    /**
     * Free-text inputs, read only when Next is tapped; each is trimmed and must be non-empty.
     */
    private EditText liveAddressInput;
    private EditText mobileInput;
    private EditText monthlyIncomeInput;
    private EditText monthlyTotalPaidInput;
    /**
     * Show dictionary item names, while AppHelper.loanInfo receives the matching item codes.
     */
    private TextView livingTypeView;
    private TextView houseTypeView;
    private TextView jobTypeView;

    //一共要加载几个字典
    private int expectedDictCount;
    //已经加载了几个字典
    private int loadedDictCount;
    //记录字典数据
    private Map<String,List<DicList.DataBean>> dictionaryMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_c;
    }

    @Override
    protected void initView() {


        showLoadingDialog();

        // Must equal the number of loadDictionary calls below; a larger value would keep the
        // dialog open after every request succeeded.
        expectedDictCount = 3;
        // Reset so that only replies from this round count towards closing the dialog.
        loadedDictCount = 0;
        //加载字典数据
        loadDictionary("LIVING_TYPE");
        loadDictionary("HOUSE_TYPE");
        loadDictionary("JOB_TYPE");

    }

    @Override
    protected void initData() {


        liveAddressInput = findViewById(R.id.et_liveAddress);
        mobileInput = findViewById(R.id.et_mobile);
        monthlyIncomeInput = findViewById(R.id.et_monthlyIncome);
        monthlyTotalPaidInput = findViewById(R.id.et_monthlyTotalPaid);
        livingTypeView = findViewById(R.id.tv_livingType);
        houseTypeView = findViewById(R.id.tv_houseType);
        jobTypeView = findViewById(R.id.tv_jobType);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_livingType).setOnClickListener(this);
        findViewById(R.id.view_houseType).setOnClickListener(this);
        findViewById(R.id.view_jobType).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        // The title-bar back and the Back button both just close the screen, leaving loanInfo as
        // it is.
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.view_livingType) {

            // Null while loading or after a failed or empty reply, so the tap then does nothing.
            final List<DicList.DataBean> dictList = dictionaryMap.get("LIVING_TYPE");
            if (dictList == null) {
                return;
            }

            // Names are added in dictList order, so the wheel's position indexes dictList
            // directly: position 2 selects dictList.get(2)'s code.
            List<String> dicNameList = new ArrayList<>();
            for (DicList.DataBean value:dictList){
                dicNameList.add(value.getItemName());
            }

            // The currently shown name, the first item right after loading, is passed along with
            // the name list.
            DialogUtils.showWheelDialog(activity, dicNameList, livingTypeView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String selectedText, int position) {
                    livingTypeView.setText(selectedText);
                    // The view gets the readable name and loanInfo gets the code of the same
                    // position.
                    AppHelper.loanInfo.setLivingType(dictList.get(position).getItemCode());
                }

                // Cancelling leaves both the view and loanInfo unchanged.
                @Override
                public void cancel() {

                }
            });

        } else if (id == R.id.view_houseType) {

          // Same pattern as living type, driven by the HOUSE_TYPE list.
          final List<DicList.DataBean> dictList = dictionaryMap.get("HOUSE_TYPE");
            if (dictList == null) {
                return;
            }

            List<String> dicNameList = new ArrayList<>();
            for (DicList.DataBean value:dictList){
                dicNameList.add(value.getItemName());
            }

            DialogUtils.showWheelDialog(activity, dicNameList, houseTypeView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String selectedText, int position) {
                    houseTypeView.setText(selectedText);
                    AppHelper.loanInfo.setHouseType(dictList.get(position).getItemCode());
                }

                @Override
                public void cancel() {

                }
            });

        } else if (id == R.id.view_jobType) {

          // Same pattern as living type, driven by the JOB_TYPE list.
          final List<DicList.DataBean> dictList = dictionaryMap.get("JOB_TYPE");
            if (dictList == null) {
                return;
            }

            List<String> dicNameList = new ArrayList<>();
            for (DicList.DataBean value:dictList){
                dicNameList.add(value.getItemName());
            }

            DialogUtils.showWheelDialog(activity, dicNameList, jobTypeView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String selectedText, int position) {
                    jobTypeView.setText(selectedText);
                    AppHelper.loanInfo.setJobType(dictList.get(position).getItemCode());
                }

                @Override
                public void cancel() {

                }
            });

        } else if (id == R.id.tv_next) {

            // Trimmed first, so input made only of spaces counts as empty.
            String liveAddress = liveAddressInput.getText().toString().trim();
            String mobileNo = mobileInput.getText().toString().trim();
            String monthlyIncome = monthlyIncomeInput.getText().toString().trim();
            String monthlyTotalPaid = monthlyTotalPaidInput.getText().toString().trim();
            // Checked in order, and the first empty field shows its toast and returns, so only one
            // message appears and loanInfo is not touched unless all four pass.
            if (TextUtils.isEmpty(liveAddress)) {
                ToastUtil.showToast("請輸入住宅地址");
                return;
            }
            if (TextUtils.isEmpty(mobileNo)) {
                ToastUtil.showToast("請輸入手提電話");
                return;
            }
            if (TextUtils.isEmpty(monthlyIncome)) {
                ToastUtil.showToast("請輸入每月收入");
                return;
            }
            if (TextUtils.isEmpty(monthlyTotalPaid)) {
                ToastUtil.showToast("請輸入每月總還款");
                return;
            }

            // The three dictionary codes are already in loanInfo from the preselection or a wheel
            // confirm; only the four typed values are added here, stored as strings without
            // numeric checks.
            AppHelper.loanInfo.setLiveAddress(liveAddress);
            AppHelper.loanInfo.setMobileNo(mobileNo);
            AppHelper.loanInfo.setMonthlyIncome(monthlyIncome);
            AppHelper.loanInfo.setMonthlyTotalPaid(monthlyTotalPaid);

            // Serialized only to log the whole application under the "httpRequest" tag; nothing is
            // sent from this screen.
            String json = new Gson().toJson(AppHelper.loanInfo);
            Logger.t("httpRequest").d((Object) json);

            // The next screen is opened with "01" and this one stays on the back stack.
            ActivityHtmlNewLoan.start(activity,"01");

        }

    }

    /**
     * Launches with no extras; all data this screen needs comes from the dictionary requests.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityNewLoanC.class);
        context.startActivity(intent);
    }

    //根据dictTypeCode获取字典
    private void loadDictionary(final String dictTypeCode) {

        // Body is a one-key JSON object, for example {"dictTypeCode":"JOB_TYPE"}.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("dictTypeCode", dictTypeCode);
        String json = new Gson().toJson(requestMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.dictListUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(json);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String responseJson) {

                DicList response = HttpRequest.resolve(responseJson, DicList.class);
                // A null parse result or an empty list leaves the map and loadedDictCount
                // unchanged and closes the dialog, as a failed request does.
                if (response != null && !ListUtils.isEmpty(response.getData())) {

                    // Cached for the selector taps, replacing any earlier list for the same type.
                    dictionaryMap.put(dictTypeCode, response.getData());

                    // The first item becomes the default, so loanInfo already holds a valid code
                    // if the user never opens the wheel.
                    String dicName = response.getData().get(0).getItemName();
                    String dicCode = response.getData().get(0).getItemCode();

                    // A type code other than these three would still be cached and counted, but
                    // shown nowhere.
                    if ("LIVING_TYPE".equals(dictTypeCode)) {
                        livingTypeView.setText(dicName);
                        AppHelper.loanInfo.setLivingType(dicCode);
                    } else if ("HOUSE_TYPE".equals(dictTypeCode)) {
                        houseTypeView.setText(dicName);
                        AppHelper.loanInfo.setHouseType(dicCode);
                    } else if ("JOB_TYPE".equals(dictTypeCode)) {
                        jobTypeView.setText(dicName);
                        AppHelper.loanInfo.setJobType(dicCode);
                    }

                    // Counts successes only; with three successes the count goes 1, 2, 3, and at 3
                    // >= 3 the dialog closes.
                    loadedDictCount++;

                    if (loadedDictCount >= expectedDictCount) {
                        dismissLoadingDialog();
                    }

                } else {
                    dismissLoadingDialog();
                }
            }
        });

    }

}
