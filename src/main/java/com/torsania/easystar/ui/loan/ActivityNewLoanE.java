/*
 * Lets the user choose a date and time for a signing meeting on a loan and submits it. The loan
 * item arrives in the intent. initView fills six summary views and sets the shared calendar to the
 * current moment. The date and time pickers are both seeded from that one calendar and write back
 * into it. Next posts the record id and the formatted calendar as meetingDate, then returns home
 * on success.
 */
package com.torsania.easystar.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanDetail;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.ActivityHome;
import com.orhanobut.logger.Logger;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import app.util.DateFormatter;
import app.util.HttpRequest2;
import app.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我要借钱-约定面签
 */

public class ActivityNewLoanE extends BaseActivity {

    /**
     * Same summary fields as the detail screen, filled from the item in the intent instead of a
     * request.
     */
    private TextView loanNoView;
    private TextView applyDateView;
    private TextView loanAmountView;
    private TextView loanPeriodView;
    private TextView perMonthlyRepaidView;
    private TextView loanRateView;
    /**
     * Show the date half and the time half of the same calendar.
     */
    private TextView dateView;
    private TextView timeView;

    /**
     * The one value holding the meeting's date and time; submitMeeting sends it as it stands.
     */
    private Calendar calendar;
    private LoanDetail.ItemsBean loanItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_e;
    }

    /**
     * Reads the views assigned in initData, so it needs initData to have run before it whenever an
     * item is present.
     */
    @Override
    protected void initView() {

        // Key must match the one written in start(); a null item leaves the summary blank and
        // makes Next do nothing.
        loanItem = (LoanDetail.ItemsBean) getIntent().getSerializableExtra("ItemsBean");
        if (loanItem != null) {
            loanNoView.setText(loanItem.getLoanNo());
            applyDateView.setText(loanItem.getApplyDate());
            loanAmountView.setText(loanItem.getLoanAmount());
            loanPeriodView.setText(loanItem.getLoanPeriod());
            perMonthlyRepaidView.setText(loanItem.getPerMonthlyRepaid());
            loanRateView.setText(loanItem.getLoanRate());
        }

        // Starts at the current moment, so if neither picker is used the submitted meeting time is
        // when this screen opened.
        calendar = Calendar.getInstance();

        // DateFormatter is given seconds: 90500 ms divides to 90, and integer division drops the
        // leftover 500 ms.
        dateView.setText(DateFormatter.formatDate(calendar.getTimeInMillis() / 1000));
        timeView.setText(DateFormatter.formatTime(calendar.getTimeInMillis() / 1000));

    }

    @Override
    protected void initData() {

        loanNoView = findViewById(R.id.tv_loanNo);
        applyDateView = findViewById(R.id.tv_applyDate);
        loanAmountView = findViewById(R.id.tv_loanAmount);
        loanPeriodView = findViewById(R.id.tv_loanPeriod);
        perMonthlyRepaidView = findViewById(R.id.tv_perMonthlyRepaid);
        loanRateView = findViewById(R.id.tv_loanRate);
        dateView = findViewById(R.id.tv_date);
        timeView = findViewById(R.id.tv_time);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_date).setOnClickListener(this);
        findViewById(R.id.view_time).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);

    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.view_date) {
            //可选日期
            showDatePicker();
        } else if (id == R.id.view_time) {
            //可选时间
            showTimePicker();
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            // Nothing is sent until an item was received from the intent.
            if(loanItem!=null){
                submitMeeting(loanItem.getLoanRecordId());
            }

        }
    }

    /**
     * Stores the item under "ItemsBean", the key initView reads back.
     */
    public static void start(Context context, LoanDetail.ItemsBean itemsBean) {
        Intent intent = new Intent(context, ActivityNewLoanE.class);
        intent.putExtra("ItemsBean", itemsBean);
        context.startActivity(intent);
    }

    private void showDatePicker() {

        // Fallback start is midnight of today, used only if calendar was never set.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        // setTime replaces the calendar's whole instant with the picked Date, so the stored hour
        // and minute are whatever that Date carries for the hidden wheels.
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                calendar.setTime(date);
                dateView.setText(DateFormatter.formatDate(calendar.getTimeInMillis() / 1000));
                Logger.d(calendar.getTimeInMillis());
            }
        });
        timePickerBuilder.setTitleText("选择日期");
        // Flags are year, month, day, hour, minute, second in that order; only the three date
        // wheels are shown.
        timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // Attaches the picker to this activity's content frame.
        timePickerBuilder.setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
        AppHelper.applyWheelStyle(timePickerBuilder);
        TimePickerView pvTime = timePickerBuilder.build();
        // Seeding from calendar makes the wheels open at the last chosen value.
        pvTime.setDate(calendar);
        pvTime.show();

    }

    private void showTimePicker() {

        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                calendar.setTime(date);
                timeView.setText(DateFormatter.formatTime(calendar.getTimeInMillis() / 1000));
                Logger.d(calendar.getTimeInMillis());
            }
        });
        timePickerBuilder.setTitleText("选择时间");
        // Only the hour and minute wheels are shown.
        timePickerBuilder.setType(new boolean[]{false, false, false, true, true, false});
        timePickerBuilder.setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
        AppHelper.applyWheelStyle(timePickerBuilder);
        TimePickerView pvTime = timePickerBuilder.build();
        pvTime.setDate(calendar);
        pvTime.show();

    }

    /**
     * Posts the record id with the chosen meeting time and returns home on success.
     */
    private void submitMeeting(String loanRecordId) {
        showLoadingDialog();

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("loanRecordId", loanRecordId);
        // Both pickers have written into calendar, so this one value combines the chosen date and
        // time, converted from milliseconds to seconds as the displays are.
        requestMap.put("meetingDate", DateFormatter.formatDateTime(calendar.getTimeInMillis() / 1000));
        String json = new Gson().toJson(requestMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.saveMeetingDateUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(json);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String responseJson) {
                dismissLoadingDialog();
                HttpRequest response = HttpRequest.resolve(responseJson);
                // The server's message is shown either way; only a successful reply navigates to
                // the home screen.
                if(response.isSuccess()){
                    ToastUtil.showToast(response.getMsg());
                    //返回首页
                    ActivityHome.start(activity);
                }else{
                    ToastUtil.showToast(response.getMsg());
                }
            }
        });

    }

}
