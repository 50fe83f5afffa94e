/*
 * Collects the top-up amount, period and employer details for an existing loan, plus the haveMpf
 * flag and contribution type, and records them in the shared AppHelper.loanAddInfo. initView
 * replaces that object with a fresh one, so each pass through this screen starts empty. The loan
 * passed to start fills the header views and the record id. The IS_FLAG and PAYER_MOTHOD
 * dictionaries are fetched behind one loading dialog, cached by type code, and their first entries
 * become the defaults. The next button checks the typed fields, writes them into loanAddInfo and
 * opens ActivityNewLoanG, which keeps filling the same object.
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
import com.torsania.easystar.bean.http.LoanAddInfo;
import com.torsania.easystar.bean.http.LoanDetail;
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

public class ActivityNewLoanF extends BaseActivity {

    private TextView loanNoView;
    private TextView applyDateView;
    private EditText addAmountEdit;
    private EditText addPeriodEdit;
    private EditText jobCompanyNameEdit;
    private EditText jobCompanyAddressEdit;
    private EditText jobCompanyMobileEdit;
    private TextView haveMpfView;
    private TextView contributionTypeView;

    /**
     * Loan chosen by the caller; null when the activity is opened without the ItemsBean extra, in
     * which case the header views and record id are left unset.
     */
    private LoanDetail.ItemsBean itemsBean;

    /**
     * Number of dictionary requests issued in initView; the loading dialog closes once dictLoaded
     * reaches it.
     */
    private int dictTotal;

    /**
     * Counts only loads that succeeded with a non-empty list; errors and empty results close the
     * dialog without incrementing it.
     */
    private int dictLoaded;

    /**
     * Keyed by dictionary type code. A key exists only after its load returned data, and that is
     * what the picker handlers test before opening a wheel.
     */
    private Map<String, List<DicList.DataBean>> dictCache = new HashMap<>();


    @Override
    protected void initView() {
        // A new object each time this screen opens, so values from an earlier application do not
        // carry into the JSON built later.
        AppHelper.loanAddInfo = new LoanAddInfo();
        itemsBean = (LoanDetail.ItemsBean) getIntent().getSerializableExtra("ItemsBean");
        if (itemsBean != null) {
            loanNoView.setText(itemsBean.getLoanNo());
            applyDateView.setText(itemsBean.getApplyDate());

            // Ties the top-up to the existing loan record that the caller passed in.
            AppHelper.loanAddInfo.setLoanRecordId(itemsBean.getLoanRecordId());
        }
        showLoadingDialog();
        // Must equal the number of loadDict calls that follow.
        dictTotal = 2;
        dictLoaded = 0;

        loadDict("IS_FLAG");
        loadDict("PAYER_MOTHOD");
    }

    @Override
    protected void initData() {
        loanNoView = findViewById(R.id.tv_loanNo);
        applyDateView = findViewById(R.id.tv_applyDate);
        addAmountEdit = findViewById(R.id.et_addAmount);
        addPeriodEdit = findViewById(R.id.et_addPeriod);
        jobCompanyNameEdit = findViewById(R.id.et_jobCompanyName);
        jobCompanyAddressEdit = findViewById(R.id.et_jobCompanyAddress);
        jobCompanyMobileEdit = findViewById(R.id.et_jobCompanyMobile);
        haveMpfView = findViewById(R.id.tv_haveMpf);
        contributionTypeView = findViewById(R.id.tv_contributionType);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_haveMpf).setOnClickListener(this);
        findViewById(R.id.view_contributionType).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_f;
    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.view_haveMpf) {
            // 选择是否有强积金
            List<DicList.DataBean> items = dictCache.get("IS_FLAG");
            if(items == null){
                return;
            }

            // Labels are added in the same order as items, so the wheel position returned on
            // confirm indexes straight into items to fetch the matching code.
            List<String> options = new ArrayList<>();
            for (DicList.DataBean item:items) {
                options.add(item.getItemName());
            }

            // The label currently shown is passed as the wheel's initial selection.
            DialogUtils.showWheelDialog(activity, options, haveMpfView.getText().toString(),
                    new OnWheelConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, String value, int position) {
                            haveMpfView.setText(value);
                            // The view shows the item name, while loanAddInfo keeps the item code.
                            AppHelper.loanAddInfo.setHaveMpf(items.get(position).getItemCode());
                        }

                        @Override
                        public void cancel() {
                        }
                    });
        } else if (id == R.id.view_contributionType) {
            // 选择供款类型
            List<DicList.DataBean> items = dictCache.get("PAYER_MOTHOD");
            if(items == null){
                return;
            }

            // Same flow as the haveMpf picker, over the PAYER_MOTHOD list, storing the chosen code
            // as the contribution type.
            List<String> options = new ArrayList<>();
            for (DicList.DataBean item:items) {
                options.add(item.getItemName());
            }

            DialogUtils.showWheelDialog(activity, options, contributionTypeView.getText().toString(),
                    new OnWheelConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, String value, int position) {
                            contributionTypeView.setText(value);
                            AppHelper.loanAddInfo.setContributionType(items.get(position).getItemCode());
                        }

                        @Override
                        public void cancel() {
                        }
                    });
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            // Each value is trimmed, so a field holding only spaces counts as empty.
            String addAmountStr = addAmountEdit.getText().toString().trim();
            String addPeriodStr = addPeriodEdit.getText().toString().trim();
            String jobCompanyName = jobCompanyNameEdit.getText().toString().trim();
            String jobCompanyAddress = jobCompanyAddressEdit.getText().toString().trim();
            String jobCompanyMobile = jobCompanyMobileEdit.getText().toString().trim();

            if (TextUtils.isEmpty(addAmountStr)) {
                ToastUtil.showToast("請輸入貸款加批金額");
                return;
            }

            if (TextUtils.isEmpty(addPeriodStr)) {
                ToastUtil.showToast("請輸入貸款加批期數");
                return;
            }

            if (TextUtils.isEmpty(jobCompanyName)) {
                ToastUtil.showToast("請輸入公司名稱");
                return;
            }

            if (TextUtils.isEmpty(jobCompanyAddress)) {
                ToastUtil.showToast("請輸入公司地址");
                return;
            }

            if (TextUtils.isEmpty(jobCompanyMobile)) {
                ToastUtil.showToast("公司電話");
                return;
            }

            // Input such as "1000.50" is stored as 1000.5. Text that Double cannot parse shows the
            // same prompt as an empty amount and returns before anything else is stored.
            try {
                AppHelper.loanAddInfo.setAddAmount(Double.parseDouble(addAmountStr));
            } catch (NumberFormatException e) {
                ToastUtil.showToast("請輸入貸款加批金額");
                return;
            }
            // Reached only when all five fields are non-empty and the amount parsed; the text
            // fields are stored in their trimmed form.
            AppHelper.loanAddInfo.setAddPeriod(Integer.parseInt(addPeriodStr));
            AppHelper.loanAddInfo.setJobCompanyName(jobCompanyName);
            AppHelper.loanAddInfo.setJobCompanyAddress(jobCompanyAddress);
            AppHelper.loanAddInfo.setJobCompanyMobile(jobCompanyMobile);
            // The JSON is only logged under the httpRequest tag. Nothing is sent from here, and
            // ActivityNewLoanG goes on to add to the same shared object.
            String json = new Gson().toJson(AppHelper.loanAddInfo);
            Logger.t("httpRequest").d(json);

            ActivityNewLoanG.start(activity);
        }
    }

    /**
     * Passes the loan bean as a Serializable extra under the same key that initView reads back.
     */
    public static void start(Context context, LoanDetail.ItemsBean itemsBean) {
        Intent intent = new Intent(context, ActivityNewLoanF.class);
        intent.putExtra("ItemsBean", itemsBean);
        context.startActivity(intent);
    }


    // 加载字典项
    private void loadDict(String dictTypeCode){
        // The body is a one-field JSON object such as {"dictTypeCode":"IS_FLAG"}, posted with the
        // token headers to the dictionary endpoint.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("dictTypeCode", dictTypeCode);

        String json = new Gson().toJson(paramsMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.dictListUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(json);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // An error closes the dialog at once and leaves dictLoaded unchanged. The matching
                // cache key is never set, so that picker stays inert.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String jsonStr) {
                DicList dicList = HttpRequest.resolve(jsonStr, DicList.class);
                // A null parse result or an empty list is neither cached nor counted, and closes
                // the dialog as a failure does.
                if(dicList != null && !ListUtils.isEmpty(dicList.getData())){
                    // 保存字典项
                    dictCache.put(dictTypeCode, dicList.getData());

                    // 设置默认值
                    String itemName = dicList.getData().get(0).getItemName();
                    String itemCode = dicList.getData().get(0).getItemCode();

                    // The first entry becomes the default. It is shown in the view and written as
                    // a code into loanAddInfo, so a user who never opens a picker still submits a
                    // value.
                    if ("IS_FLAG".equals(dictTypeCode)) {
                        haveMpfView.setText(itemName);
                        AppHelper.loanAddInfo.setHaveMpf(itemCode);
                    }else if ("PAYER_MOTHOD".equals(dictTypeCode)) {
                        contributionTypeView.setText(itemName);
                        AppHelper.loanAddInfo.setContributionType(itemCode);
                    }

                    // 字典项加载完成
                    dictLoaded++;
                    // With dictTotal 2, the first success leaves dictLoaded at 1 and the dialog
                    // open; the second makes it 2 and closes the dialog.
                    if(dictLoaded >= dictTotal){
                        dismissLoadingDialog();
                    }
                }else{
                    dismissLoadingDialog();
                }
            }
        });
    }
}
