/*
 * Runs the second step of the loan application and writes personal details onto the
 * AppHelper.loanInfo created in the first step. On start it sets today's date as the default
 * birthday and requests the IS_FLAG, EDUCATION_TYPE and MARRY_STATUS dictionaries. Each list that
 * loads is cached, gives its field a default choice, and lets a wheel dialog change that choice by
 * item code. A date picker sets the birthday. Next checks the names and email, copies them onto
 * loanInfo and opens ActivityNewLoanC; back only closes this page.
 */
package com.torsania.easystar.ui.loan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import app.listener.OnWheelConfirmListener;

import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.EmailValidator;
import app.util.HttpRequest2;
import app.util.ListUtils;
import app.util.ToastUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNewLoanB extends BaseActivity {
    private EditText englishNameInput, chineseNameInput, emailInput;
    private TextView birthdayView, bankruptView, educationView, marryStatusView;
    /**
     * Holds the birthday currently shown, so reopening the picker starts from the last choice.
     */
    private Calendar birthdayCalendar;
    /**
     * Filled only by successful, non-empty dictionary replies; clicks on a field whose list has
     * not loaded are ignored.
     */
    private Map<String, List<DicList.DataBean>> dictData = new HashMap<>();
    private int dictTotal, dictLoaded;

    // Shows the birthday date picker
    private void showBirthdayPicker() {
        // 默认选择当前时间
        if (birthdayCalendar == null) {
            birthdayCalendar = Calendar.getInstance();
            // 将时分秒去掉
            birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            birthdayCalendar.set(Calendar.MINUTE, 0);
            birthdayCalendar.set(Calendar.SECOND, 0);
        }
        // The chosen date replaces the calendar's time, and the same formatted value goes to the
        // label and to loanInfo so the two always match.
        TimePickerBuilder builder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthdayCalendar.setTime(date);
                // formatDate is given seconds here: for example 86,400,000 ms divided by 1000
                // gives 86,400.
                birthdayView.setText(DateFormatter.formatDate(birthdayCalendar.getTimeInMillis() / 1000));
                Logger.d(birthdayCalendar.getTimeInMillis());
                AppHelper.loanInfo.setBirthday(DateFormatter.formatDate(birthdayCalendar.getTimeInMillis() / 1000));
            }
        });
        builder.setTitleText("出生日期");
        // Turns on only the year, month and day wheels and hides the time wheels.
        builder.setType(new boolean[]{true, true, true, false, false, false});
        // Attaches the picker to this activity's content view.
        builder.setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
        AppHelper.applyWheelStyle(builder);
        TimePickerView timePickerView = builder.build();
        // Opens the picker on the stored birthday instead of the library default.
        timePickerView.setDate(birthdayCalendar);
        timePickerView.show();
    }

    @Override
    protected void initView() {
        // This default keeps the current time of day, unlike the midnight value the fallback in
        // showBirthdayPicker would set.
        birthdayCalendar = Calendar.getInstance();
        birthdayView.setText(DateFormatter.formatDate(birthdayCalendar.getTimeInMillis() / 1000));
        // 默认出生时间
        AppHelper.loanInfo.setBirthday(DateFormatter.formatDate(birthdayCalendar.getTimeInMillis() / 1000));
        showLoadingDialog();
        // Set before the three requests go out so that early replies count toward the right total.
        dictTotal = 3;
        dictLoaded = 0;
        requestDictionary("IS_FLAG");
        requestDictionary("EDUCATION_TYPE");
        requestDictionary("MARRY_STATUS");
    }

    @Override
    protected void initData() {
        englishNameInput = findViewById(R.id.et_english);
        chineseNameInput = findViewById(R.id.et_chinese);
        emailInput = findViewById(R.id.et_email);
        birthdayView = findViewById(R.id.tv_birthday);
        bankruptView = findViewById(R.id.tv_isBankrupt);
        educationView = findViewById(R.id.tv_educationLevel);
        marryStatusView = findViewById(R.id.tv_marryStatus);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_birthday).setOnClickListener(this);
        findViewById(R.id.view_isBankrupt).setOnClickListener(this);
        findViewById(R.id.view_educationLevel).setOnClickListener(this);
        findViewById(R.id.view_marryStatus).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.view_birthday) {
            showBirthdayPicker();
        } else if (id == R.id.view_isBankrupt) {
            // Each picker follows the same pattern: wheel names come from the cached list, and the
            // confirmed position picks the item code stored on loanInfo.
            final List<DicList.DataBean> dataList = dictData.get("IS_FLAG");
            if (dataList == null) return;
            List<String> list = new ArrayList<>();
            for (DicList.DataBean dataBean : dataList)
                list.add(dataBean.getItemName());
            DialogUtils.showWheelDialog(activity, list, bankruptView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String value, int position) {
                    bankruptView.setText(value);
                    // The flag is stored as the dictionary item code rather than its display name.
                    AppHelper.loanInfo.setIsBankrupt(dataList.get(position).getItemCode());
                }

                @Override
                public void cancel() {
                }
            });
        } else if (id == R.id.view_educationLevel) {
            final List<DicList.DataBean> dataList = dictData.get("EDUCATION_TYPE");
            if (dataList == null) return;
            List<String> list = new ArrayList<>();
            for (DicList.DataBean dataBean : dataList)
                list.add(dataBean.getItemName());
            DialogUtils.showWheelDialog(activity, list, educationView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String value, int position) {
                    educationView.setText(value);
                    AppHelper.loanInfo.setEducationLevel(dataList.get(position).getItemCode());
                }

                @Override
                public void cancel() {
                }
            });
        } else if (id == R.id.view_marryStatus) {
            final List<DicList.DataBean> dataList = dictData.get("MARRY_STATUS");
            if (dataList == null) return;
            List<String> list = new ArrayList<>();
            for (DicList.DataBean dataBean : dataList)
                list.add(dataBean.getItemName());
            DialogUtils.showWheelDialog(activity, list, marryStatusView.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String value, int position) {
                    marryStatusView.setText(value);
                    AppHelper.loanInfo.setMarryStatus(dataList.get(position).getItemCode());
                }

                @Override
                public void cancel() {
                }
            });
        } else if (id == R.id.tv_back) {
            // Returns to the previous step; loanInfo keeps whatever this page has already set,
            // such as the birthday and the dictionary defaults.
            finish();
        } else if (id == R.id.tv_next) {
            String engName = englishNameInput.getText().toString().trim();
            String chiName = chineseNameInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            // Checks run in this order: English name, Chinese name, email present, then email
            // format. The first failure shows a toast and stops before anything is written.
            if (TextUtils.isEmpty(engName)) {
                ToastUtil.showToast("請輸入英文全名");
                return;
            }
            if (TextUtils.isEmpty(chiName)) {
                ToastUtil.showToast("請輸入中文全名");
                return;
            }
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showToast("請輸入電郵地址");
                return;
            }
            if (!EmailValidator.isEmail(email)) {
                ToastUtil.showToast("請輸入正確的電郵地址");
                return;
            }
            // These three fields are written only after all the checks pass, so a failed Next
            // leaves the earlier values on loanInfo.
            AppHelper.loanInfo.setNameEn(engName);
            AppHelper.loanInfo.setNameCn(chiName);
            AppHelper.loanInfo.setEmail(email);
            // Only logs the payload; this step sends nothing to the server.
            final String json = new Gson().toJson(AppHelper.loanInfo);
            Logger.t("httpRequest").d(json);
            ActivityNewLoanC.start(activity);
        }
    }

    /**
     * Takes no extras because every value this step needs or produces travels through
     * AppHelper.loanInfo.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityNewLoanB.class);
        context.startActivity(intent);
    }

    /**
     * Posts {"dictTypeCode": dictType} to dictListUrl, caches a non-empty reply and sets that
     * field's default choice.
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
                // Closes the dialog on the first failure, even while other dictionary requests are
                // still running.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                DicList dicList = HttpRequest.resolve(response, DicList.class);
                if (dicList != null && !ListUtils.isEmpty(dicList.getData())) {
                    dictData.put(dictType, dicList.getData());
                    String name = dicList.getData().get(0).getItemName();
                    String code = dicList.getData().get(0).getItemCode();
                    if ("IS_FLAG".equals(dictType)) {
                        // The bankruptcy default is the second entry (index 1), not the first, so
                        // this list needs at least two entries.
                        bankruptView.setText(dicList.getData().get(1).getItemName());
                        AppHelper.loanInfo.setIsBankrupt(dicList.getData().get(1).getItemCode());
                    } else if ("EDUCATION_TYPE".equals(dictType)) {
                        educationView.setText(name);
                        AppHelper.loanInfo.setEducationLevel(code);
                    } else if ("MARRY_STATUS".equals(dictType)) {
                        marryStatusView.setText(name);
                        AppHelper.loanInfo.setMarryStatus(code);
                    }
                    // 字典加载成功计数
                    dictLoaded++;
                    // Only after all three dictionaries succeed does this branch close the dialog;
                    // a null or empty reply closes it through the else branch instead.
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
        return R.layout.activity_new_loan_b;
    }
}
