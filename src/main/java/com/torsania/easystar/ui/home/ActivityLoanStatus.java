/*
 * Lists the user's loans, filtered by a status taken from a server dictionary. initView fetches
 * the "LOAN_STATUS" dictionary, and its first entry becomes the default filter and triggers the
 * first page of loans. Choosing another status in the wheel dialog reloads from page one.
 * Pull-to-refresh, load-more and failure handling share the pageNumber counter. A BusInfoBean
 * event re-runs initView, which reloads the dictionary and the profile fields. initView writes
 * into TextViews found in initData, so initData must run first.
 */
package com.torsania.easystar.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.bean.http.DicList;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanListBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.loan.ActivityNewLoanD;
import com.torsania.easystar.ui.loan.ActivityNewLoanI;

import app.listener.OnWheelConfirmListener;
import app.util.DialogUtils;
import app.util.HttpRequest2;
import app.util.ListUtils;
import app.util.Prefs;
import app.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLoanStatus extends BaseActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BaseQuickAdapter<LoanListBean.DataBean.ItemsBean, BaseViewHolder> loanListAdapter;
    private View emptyView;

    /**
     * Item code of the selected status, sent as "loanStatus"; it stays null until the dictionary
     * arrives.
     */
    private String loanStatusCode;

    /**
     * Both counters are reset in initView before each dictionary request. With one type requested,
     * the first success closes the dialog.
     */
    private int dictRequestCount;//总共字典请求数。加载完数据请求后关闭loading框
    private int dictLoadedCount;//已加载完的字典数

    private TextView loanStatusText;
    private TextView userNameEnText;//登录英文名
    private TextView userNameText;//中文名
    private TextView mobileText;//手机号
    private TextView emailText;//邮箱

    /**
     * pageNumber is 1-based and sent as "current". pageSize is also the threshold that tells
     * whether more pages may exist.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * Keyed by dictionary type code; the status picker does nothing until "LOAN_STATUS" is stored
     * here.
     */
    private Map<String, List<DicList.DataBean>> dictMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_loan_status;
    }

    @Override
    protected void initView() {

        showLoadingDialog();
        dictRequestCount = 1;
        dictLoadedCount = 0;
        loadDict("LOAN_STATUS");

        // Profile fields are filled from values saved in Prefs.
        AppHelper.setTextIfNotEmpty(userNameEnText, Prefs.getStringOrEmpty("key_sp_account_en"));
        AppHelper.setTextIfNotEmpty(userNameText, Prefs.getStringOrEmpty("key_sp_account"));
        AppHelper.setTextIfNotEmpty(mobileText, Prefs.getStringOrEmpty("key_sp_mobile"));
        AppHelper.setTextIfNotEmpty(emailText, Prefs.getStringOrEmpty("key_sp_email"));
    }

    @Override
    protected void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ang_color_base);

        // Inflated once and reused; it is set on the adapter only when the list ends up with no
        // data.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.view_no_nor, null);
        TextView tv_warning = emptyView.findViewById(R.id.view_warning);
        tv_warning.setText(getString(R.string.no_data));

        setupList();

        // The header can only be attached after setupList has created the adapter.
        // setHeaderAndEmpty(true) keeps the header visible while the empty view shows.
        View headerView = getLayoutInflater().inflate(R.layout.header_loan_list, (ViewGroup) recyclerView.getParent(), false);
        loanListAdapter.setHeaderView(headerView);

        loanStatusText = (TextView) findViewById(R.id.tv_loan_status);
        userNameEnText = findViewById(R.id.tv_userNameEn);//登录英文名
        userNameText = findViewById(R.id.tv_userName);//中文名
        mobileText = findViewById(R.id.tv_mobile);//手机号
        emailText = findViewById(R.id.tv_email);//邮箱

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_loan_status).setOnClickListener(this);
        // Paired with unregister in onDestroy; events arrive on the main thread in onBusInfo.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusInfo(BusInfoBean event) {
        // Re-running initView shows the loading dialog again and resets the filter to the first
        // dictionary status, which reloads page one.
        initView();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityLoanStatus.class);
        context.startActivity(intent);
    }

    @Override
    public void onBaseClick(View v) {
        if (v.getId() == R.id.iv_titlebar_back) {
            finish();
        } else if (v.getId() == R.id.view_loan_status) {
            // Still null before the dictionary loads, so a tap at that point is ignored.
            List<DicList.DataBean> data = dictMap.get("LOAN_STATUS");
            if (data == null) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (DicList.DataBean b : data) {
                list.add(b.getItemName());
            }
            // The wheel preselects the current status text. Because list was built from data in
            // the same order, position picks the matching item code.
            DialogUtils.showWheelDialog(activity, list, loanStatusText.getText().toString(), new OnWheelConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, String item, int position) {
                    loanStatusText.setText(item);
                    loanStatusCode = data.get(position).getItemCode();
                    // The spinner is started by hand here because this reload does not come from a
                    // swipe.
                    swipeRefreshLayout.setRefreshing(true);
                    reloadFirstPage();//加载网
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private void loadDict(final String dictTypeCode) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("dictTypeCode", dictTypeCode);
        String jsonBody = new Gson().toJson(bodyMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.dictListUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(jsonBody);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                // An unresolved or empty response closes the dialog without any loan request, so
                // the list stays as it was.
                DicList dicList = HttpRequest.resolve(response, DicList.class);
                if (dicList != null && !ListUtils.isEmpty(dicList.getData())) {
                    dictMap.put(dictTypeCode, dicList.getData());
                    String itemName = dicList.getData().get(0).getItemName();
                    String itemCode = dicList.getData().get(0).getItemCode();

                    if ("LOAN_STATUS".equals(dictTypeCode)) {
                        loanStatusText.setText(itemName);
                        loanStatusCode = itemCode;
                        swipeRefreshLayout.setRefreshing(true);
                        reloadFirstPage();//加载网
                    }

                    // Counted only on success; errors close the dialog directly in onError.
                    dictLoadedCount++;
                    if (dictLoadedCount >= dictRequestCount) {
                        dismissLoadingDialog();
                    }
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Resetting pageNumber makes requestLoans replace the list instead of appending to it.
     */
    private void reloadFirstPage() {
        pageNumber = 1;
        requestLoans();
    }

    private void requestLoans() {
        // The body carries loanStatus, pageSize 20 and current, the page being requested.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("loanStatus", loanStatusCode);
        bodyMap.put("pageSize", pageSize);
        bodyMap.put("current", pageNumber);
        String jsonBody = new Gson().toJson(bodyMap);

        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.loanListUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(jsonBody);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                onLoadFailed();
            }

            @Override
            public void onSuccess(String response) {

                // Stays 0 when the response cannot be resolved, and finishLoadMore treats 0 as the
                // end of the list.
                int loanCount = 0;
                LoanListBean loanListBean = HttpRequest.resolve(response, LoanListBean.class);
                if (loanListBean != null) {
                    List<LoanListBean.DataBean.ItemsBean> itemsBeanList = loanListBean.getData().getItems();
                    if (!ListUtils.isEmpty(itemsBeanList)) {
                        // Page 1 replaces the data, later pages append to it. An empty page 1
                        // clears the list, while an empty later page keeps what is loaded.
                        if (pageNumber == 1)
                            loanListAdapter.setNewData(itemsBeanList);
                        else
                            loanListAdapter.addData(itemsBeanList);
                        loanCount = itemsBeanList.size();
                    } else {
                        if (pageNumber == 1)
                            loanListAdapter.setNewData(null);
                    }
                }
                finishLoadMore(loanCount);
            }
        });
    }

    /**
     * Re-enables load-more, which onRefresh switched off. A full page of 20 items means more may
     * follow. A short page ends paging: on page 1 the end footer is hidden, and on later pages it
     * is shown. For example, 7 items on page 3 shows the footer.
     */
    private void finishLoadMore(int loanCount) {
        loanListAdapter.setEnableLoadMore(true);
        swipeRefreshLayout.setRefreshing(false);

        if (pageSize == loanCount) { //当前显示个数==设置的加载数
            loanListAdapter.loadMoreComplete();
        } else {
            if (pageNumber == 1)
                loanListAdapter.loadMoreEnd(true);
            else
                loanListAdapter.loadMoreEnd(false);
        }

        if (loanListAdapter.getData().size() == 0) {
            loanListAdapter.setEmptyView(emptyView);
        }
    }

    private void setupList() {
        // Each row binds five text fields and registers its two buttons for child clicks.
        loanListAdapter = new BaseQuickAdapter<LoanListBean.DataBean.ItemsBean, BaseViewHolder>(R.layout.item_loan_list) {
            @Override
            protected void convert(BaseViewHolder helper, LoanListBean.DataBean.ItemsBean item) {

                helper.setText(R.id.tv_loanType, item.getLoanType());
                helper.setText(R.id.tv_applyDate, item.getApplyDate());
                helper.setText(R.id.tv_loanAmount, item.getLoanAmount());
                helper.setText(R.id.tv_loanPeriod, item.getLoanPeriod());
                helper.setText(R.id.tv_loanStatusName, item.getLoanStatusName());

                helper.addOnClickListener(R.id.view_add_loan);
                helper.addOnClickListener(R.id.view_detail_loan);
            }
        };

        loanListAdapter.setHeaderAndEmpty(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(loanListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned off so that a scroll cannot start a second request while
                // page one reloads. finishLoadMore or onLoadFailed turns it back on.
                loanListAdapter.setEnableLoadMore(false);
                reloadFirstPage();//刷新网络
            }
        });

        /*** 上滑加载 */
        loanListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request, and onLoadFailed rolls it back so
                // a retry asks for the same page.
                pageNumber++;
                requestLoans();
            }
        }, recyclerView);

        /** 列表项子控件点击 */
        loanListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // A second tap that comes too fast is dropped, so one tap opens only one screen.
                if (ViewUtils.isFastDoubleClick()) {
                    return;
                }

                LoanListBean.DataBean.ItemsBean itemsBean = (LoanListBean.DataBean.ItemsBean) adapter.getData().get(position);
                if (view.getId() == R.id.view_add_loan) {//新增贷款
                    ActivityNewLoanD.start(activity, itemsBean.getLoanRecordId());

                } else if (view.getId() == R.id.view_detail_loan) {//贷款详情
                    ActivityNewLoanI.start(activity, itemsBean.getLoanRecordId());
                }
            }
        });
    }

    /**
     * A failure on page 1 leaves pageNumber at 1. loadMoreFail shows the adapter's failure footer,
     * and the empty view appears if nothing is loaded.
     */
    private void onLoadFailed() {
        if (pageNumber > 1) pageNumber--;
        loanListAdapter.loadMoreFail();
        loanListAdapter.setEnableLoadMore(true);
        swipeRefreshLayout.setRefreshing(false);
        if (loanListAdapter.getData().size() == 0) {
            loanListAdapter.setEmptyView(emptyView);
        }
    }
}
