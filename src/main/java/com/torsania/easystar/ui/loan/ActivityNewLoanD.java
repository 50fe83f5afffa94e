/*
 * Shows one loan record fetched by the id passed in the launching intent and offers three actions
 * on it. loadLoanDetail posts that id to the record-view endpoint; a non-null item fills six
 * TextViews and is kept in loanItem. The supplement and meeting buttons hand that item to
 * ActivityNewLoanF or ActivityNewLoanE. The cancel button posts its id to the reject endpoint and
 * returns home on success. Every action does nothing until loanItem has been set.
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
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要借钱-借款详情
 */

public class ActivityNewLoanD extends BaseActivity {
  /**
   * Read-only summary views, filled only from a loaded loanItem.
   */
  private TextView loanNoView;
  private TextView applyDateView;
  private TextView loanAmountView;
  private TextView loanPeriodView;
  private TextView perMonthlyRepaidView;
  private TextView loanRateView;

  /**
   * Set by the detail reply; stays null on error, a null parse or null data, which disables all
   * three action buttons.
   */
  private LoanDetail.ItemsBean loanItem;

  @Override
  public int getLayoutId() {
    return R.layout.activity_new_loan_d;
  }

  @Override
  protected void initView() {
    // Key must match the one written in start(); a missing extra yields null, which is sent to the
    // server as is.
    String loanRecordId = getIntent().getStringExtra("loanRecordId");
    loadLoanDetail(loanRecordId);
  }

  @Override
  protected void initData() {
    loanNoView = findViewById(R.id.tv_loanNo);
    applyDateView = findViewById(R.id.tv_applyDate);
    loanAmountView = findViewById(R.id.tv_loanAmount);
    loanPeriodView = findViewById(R.id.tv_loanPeriod);
    perMonthlyRepaidView = findViewById(R.id.tv_perMonthlyRepaid);
    loanRateView = findViewById(R.id.tv_loanRate);

    findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
    findViewById(R.id.tv_supplement).setOnClickListener(this);
    findViewById(R.id.tv_back).setOnClickListener(this);
    findViewById(R.id.tv_next).setOnClickListener(this);
  }

  @Override
  public void onBaseClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_titlebar_back) {
      finish();
    } else if (id == R.id.tv_supplement) {
      //补充提交资料
      if (loanItem != null) {
        // Passes the whole loaded item, so the next screen needs no second request.
        ActivityNewLoanF.start(activity, loanItem);
      }
    } else if (id == R.id.tv_back) {
      //不要了
      if (loanItem != null) {
        // Uses the id carried by the loaded item, not the intent extra.
        cancelLoan(loanItem.getLoanRecordId());
      }
    } else if (id == R.id.tv_next) {
      //约定面签
      if (loanItem != null) {
        ActivityNewLoanE.start(activity, loanItem);
      }
    }
  }

  /**
   * Stores the id under "loanRecordId", the key initView reads back.
   */
  public static void start(Context context, String loanRecordId) {
    Intent intent = new Intent(context, ActivityNewLoanD.class);
    intent.putExtra("loanRecordId", loanRecordId);
    context.startActivity(intent);
  }

  private void loadLoanDetail(String loanRecordId) {
    // Shown before the request; both callbacks close it.
    showLoadingDialog();

    Map<String, Object> requestMap = new HashMap<>();
    requestMap.put("loanRecordId", loanRecordId);
    String json = new Gson().toJson(requestMap);

    HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
    httpRequest2.setUrl(ApiUrls.viewLoanRecordUrl);
    httpRequest2.setHeaders(AppHelper.getTokenHeaders());
    httpRequest2.setJsonBody(json);
    httpRequest2.execute(new HttpRequest2.ResultCallback() {
      @Override
      public void onError(String errorMsg) {
        dismissLoadingDialog();
      }

      @Override
      public void onSuccess(String responseJson) {
        // Closed before parsing, so the dialog goes away even when the reply yields no item.
        dismissLoadingDialog();
        LoanDetail response = HttpRequest.resolve(responseJson, LoanDetail.class);
        if (response != null) {
          // Assigned even when getData() is null, which keeps the action buttons disabled.
          loanItem = response.getData();
          if (loanItem != null) {
            loanNoView.setText(loanItem.getLoanNo());
            applyDateView.setText(loanItem.getApplyDate());
            loanAmountView.setText(loanItem.getLoanAmount());
            loanPeriodView.setText(loanItem.getLoanPeriod());
            perMonthlyRepaidView.setText(loanItem.getPerMonthlyRepaid());
            loanRateView.setText(loanItem.getLoanRate());
          }
        }
      }
    });

  }

  /**
   * Posts the record id to the reject endpoint and shows the server's message either way.
   */
  private void cancelLoan(String loanRecordId) {
    showLoadingDialog();
    Map<String, Object> requestMap = new HashMap<>();
    requestMap.put("loanRecordId", loanRecordId);
    String json = new Gson().toJson(requestMap);

    HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
    httpRequest2.setUrl(ApiUrls.rejectImmediateApprovalUrl);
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
        if (response.isSuccess()) {
          // Only a successful reply navigates to the home screen; this activity is not finished by
          // this code.
          ToastUtil.showToast(response.getMsg());
          //返回首页
          ActivityHome.start(activity);
        } else {
          ToastUtil.showToast(response.getMsg());
        }
      }
    });

  }

}
