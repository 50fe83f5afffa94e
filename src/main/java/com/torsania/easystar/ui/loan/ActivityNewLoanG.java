/*
 * Collects any number of external debts for the same top-up and stores them in the shared
 * AppHelper.loanAddInfo before opening ActivityNewLoanH. Each tap on the add button inflates a row
 * with three dictionary pickers and three number fields. The rows are kept in debtViews in display
 * order, and each row is removed from that list and from the container together. The CREDIT_COMP,
 * COMP_PROPERTY and LOAN_TYPE dictionaries load into dictCache behind one loading dialog. A picker
 * sets only its row's label; on next, each label is matched back to its item code through the
 * cache, and each row becomes one debt bean.
 */
package com.torsania.easystar.ui.loan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.DicList;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanAddInfo;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.orhanobut.logger.Logger;

import app.util.DialogUtils;
import app.util.HttpRequest2;
import app.util.ToastUtil;
import app.listener.OnWheelConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNewLoanG extends BaseActivity {

    /**
     * Parent that debt rows are added to and removed from; assigned in initData.
     */
    private LinearLayout debtContainer;
    /**
     * Rows in the order they were added, which is also the order of the debts in the stored list.
     */
    private List<View> debtViews;
    /**
     * Replaced by a new list on every next tap, so the empty list created in initView is never the
     * one stored.
     */
    private List<LoanAddInfo.AppLoanExternalDebtDtoBean> debtBeans;

    /**
     * Number of dictionary requests issued in initView; the loading dialog closes when dictLoaded
     * reaches it.
     */
    private int dictTotal;

    /**
     * Counts parsed responses only; errors and null parse results close the dialog without
     * incrementing it.
     */
    private int dictLoaded;

    /**
     * Keyed by dictionary type code. A key is stored whenever the response parses, even if its
     * data list is empty, in which case the wheel opens with no options.
     */
    private Map<String, List<DicList.DataBean>> dictCache = new HashMap<>();

    /**
     * Builds one debt row. Its listeners reach that row's own views through the captured final
     * references, so several rows can coexist without sharing picker state.
     */
    private void addDebtRow() {
        // Inflated without a parent; the row is attached to debtContainer only at the end of this
        // method.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_loan_record, null);
        final TextView creditCompView = view.findViewById(R.id.tv_creditComp);
        final TextView compPropertyView = view.findViewById(R.id.tv_compProperty);
        final TextView loanTypeView = view.findViewById(R.id.tv_loanType);

        view.findViewById(R.id.view_creditComp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without opening a wheel while CREDIT_COMP has not loaded.
                List<DicList.DataBean> items = dictCache.get("CREDIT_COMP");
                if(items == null){
                    return;
                }

                List<String> options = new ArrayList<>();
                for (DicList.DataBean item:items) {
                    options.add(item.getItemName());
                }

                DialogUtils.showWheelDialog(activity, options, creditCompView.getText().toString(),
                        new OnWheelConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String value, int position) {
                                // Only the label changes here. The code is looked up from this
                                // text when next is tapped.
                                creditCompView.setText(value);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });

        view.findViewById(R.id.view_compProperty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the credit picker, over the COMP_PROPERTY list.
                List<DicList.DataBean> items = dictCache.get("COMP_PROPERTY");
                if(items == null){
                    return;
                }

                List<String> options = new ArrayList<>();
                for (DicList.DataBean item:items) {
                    options.add(item.getItemName());
                }

                DialogUtils.showWheelDialog(activity, options, compPropertyView.getText().toString(),
                        new OnWheelConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String value, int position) {
                                compPropertyView.setText(value);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });

        view.findViewById(R.id.view_loanType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, over the LOAN_TYPE list.
                List<DicList.DataBean> items = dictCache.get("LOAN_TYPE");
                if(items == null){
                    return;
                }

                List<String> options = new ArrayList<>();
                for (DicList.DataBean item:items) {
                    options.add(item.getItemName());
                }

                DialogUtils.showWheelDialog(activity, options, loanTypeView.getText().toString(),
                        new OnWheelConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String value, int position) {
                                loanTypeView.setText(value);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });

        // This tv_back is found inside the row, so it deletes the row instead of closing the
        // screen like the activity-level button with the same id.
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row from debtViews as well as from the container keeps the next-tap
                // loop from reading a row that is no longer on screen.
                debtViews.remove(view);
                debtContainer.removeView(view);
            }
        });


        // 唯一标识当前的 itemview
        view.setId(view.hashCode());
        // Added to both collections in the same order, so the list index matches the row's
        // position in the container.
        debtViews.add(view);
        debtContainer.addView(view);
    }


    @Override
    protected void initView() {
        debtViews = new ArrayList<>();

        debtBeans = new ArrayList<>();

        showLoadingDialog();
        // Must equal the number of loadDict calls that follow. With three calls, the third success
        // brings dictLoaded to 3 and closes the dialog.
        dictTotal = 3;
        dictLoaded = 0;

        loadDict("CREDIT_COMP");

        loadDict("COMP_PROPERTY");

        loadDict("LOAN_TYPE");
    }

    @Override
    protected void initData() {
        // Container for debt rows, which addDebtRow fills at runtime.
        debtContainer = (LinearLayout) findViewById(R.id.ll_add_foreign_debt);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_g;
    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();
        } else if (id == R.id.tv_add) {
            // Each tap appends one blank row. Until the first tap there are no rows, and a next
            // tap then stores an empty debt list.
            addDebtRow();
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            // A new list each tap, so repeated next taps do not append the same debts twice and
            // the list stored before stays whole.
            debtBeans = new ArrayList<>();
            // Walks the rows in display order and turns each complete row into one bean.
            for (int i = 0; i < debtViews.size(); i++) {
                TextView creditCompView = debtViews.get(i).findViewById(R.id.tv_creditComp);
                TextView compPropertyView = debtViews.get(i).findViewById(R.id.tv_compProperty);
                TextView loanTypeView = debtViews.get(i).findViewById(R.id.tv_loanType);
                EditText monthlyPayAmountEdit = debtViews.get(i).findViewById(R.id.et_monthlyPayAmount);
                EditText debtPeriodEdit = debtViews.get(i).findViewById(R.id.et_debtPeriod);
                EditText debtLoanAmountEdit = debtViews.get(i).findViewById(R.id.et_debtLoanAmount);

                String creditCompStr = creditCompView.getText().toString().trim();
                String compPropertyStr = compPropertyView.getText().toString().trim();
                String loanTypeStr = loanTypeView.getText().toString().trim();
                String monthlyPayAmountStr = monthlyPayAmountEdit.getText().toString().trim();
                String debtPeriodStr = debtPeriodEdit.getText().toString().trim();
                String debtLoanAmountStr = debtLoanAmountEdit.getText().toString().trim();

                // Validation stops at the first incomplete field of the first incomplete row.
                // Beans from earlier rows stay in debtBeans until the next tap.
                if (TextUtils.isEmpty(creditCompStr)) {
                    ToastUtil.showToast("請選擇完整的金额机构");
                    return;
                }

                if (TextUtils.isEmpty(compPropertyStr)) {
                    ToastUtil.showToast("請選擇完整的機構性質");
                    return;
                }

                if (TextUtils.isEmpty(loanTypeStr)) {
                    ToastUtil.showToast("請選擇完整的貸款類型");
                    return;
                }

                if (TextUtils.isEmpty(monthlyPayAmountStr)) {
                    ToastUtil.showToast("請輸入完整的月供金额");
                    return;
                }

                if (TextUtils.isEmpty(debtPeriodStr)) {
                    ToastUtil.showToast("請輸入完整的期数");
                    return;
                }

                if (TextUtils.isEmpty(debtLoanAmountStr)) {
                    ToastUtil.showToast("請輸入完整的欠款金额");
                    return;
                }

                LoanAddInfo.AppLoanExternalDebtDtoBean loanExternalDebtDtoBean = new LoanAddInfo.AppLoanExternalDebtDtoBean();

                // Maps the label back to a code. The first item whose name equals the label wins;
                // a label that matches no item leaves setCreditComp uncalled.
                List<DicList.DataBean> creditCompItems = dictCache.get("CREDIT_COMP");
                for (DicList.DataBean item:creditCompItems) {
                    if(item.getItemName().equals(creditCompStr)){
                        loanExternalDebtDtoBean.setCreditComp(item.getItemCode());
                        break;
                    }
                }

                // Same name-to-code match against the COMP_PROPERTY list.
                List<DicList.DataBean> compPropertyItems = dictCache.get("COMP_PROPERTY");
                for (DicList.DataBean item:compPropertyItems) {
                    if(item.getItemName().equals(compPropertyStr)){
                        loanExternalDebtDtoBean.setCompProperty(item.getItemCode());
                        break;
                    }
                }

                // Same name-to-code match against the LOAN_TYPE list.
                List<DicList.DataBean> loanTypeItems = dictCache.get("LOAN_TYPE");
                for (DicList.DataBean item:loanTypeItems) {
                    if(item.getItemName().equals(loanTypeStr)){
                        loanExternalDebtDtoBean.setLoanType(item.getItemCode());
                        break;
                    }
                }

                // If any of the three numbers fails to parse, one shared prompt is shown and the
                // method returns. For example, a period of "12.5" fails Integer.parseInt even
                // though the same text is accepted as an amount.
                try {
                    loanExternalDebtDtoBean.setMonthlyPayAmount(Double.parseDouble(monthlyPayAmountStr));
                    loanExternalDebtDtoBean.setDebtPeriod(Integer.parseInt(debtPeriodStr));
                    loanExternalDebtDtoBean.setDebtLoanAmount(Double.parseDouble(debtLoanAmountStr));
                } catch (NumberFormatException e) {
                    ToastUtil.showToast("請輸入正確的金額");
                    return;
                }

                // Added only after every check and parse in this row passed.
                debtBeans.add(loanExternalDebtDtoBean);
            }

            // The list object itself is stored; the next tap builds a new one.
            AppHelper.loanAddInfo.setAppLoanExternalDebtDto(debtBeans);

            // Only logged here; the shared object now holds both this screen's and
            // ActivityNewLoanF's data for later screens to use.
            String json = new Gson().toJson(AppHelper.loanAddInfo);
            Logger.t("httpRequest").d(json);

            ActivityNewLoanH.start(activity);
        }
    }

    /**
     * Takes no extras. This screen works only from AppHelper.loanAddInfo and the dictionaries it
     * loads.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityNewLoanG.class));
    }


    // 加载字典项
    private void loadDict(String dictTypeCode){
        // The body is a one-field JSON object naming the dictionary type, posted with the token
        // headers to the same endpoint as ActivityNewLoanF.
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
                // An error closes the dialog at once without counting, and the related picker
                // stays inert because its cache key is never set.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String jsonStr) {
                DicList dicList = HttpRequest.resolve(jsonStr, DicList.class);
                // A null parse result is neither cached nor counted, and closes the dialog as a
                // failure does.
                if(dicList != null){
                    // 保存字典项
                    dictCache.put(dictTypeCode, dicList.getData());

                    // 字典项加载完成
                    dictLoaded++;
                    // Closes the dialog only after all dictTotal responses have parsed; an earlier
                    // error has already dismissed it.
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
