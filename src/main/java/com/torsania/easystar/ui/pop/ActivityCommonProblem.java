/*
 * Shows the FAQ list in pages of 30, with pull-to-refresh and load-more. pageIndex is the shared
 * state: reloadList resets it to 1, loadNextPage increments it, and loadPage posts it as current
 * with pageSize 30 and the token headers. Each reply goes to showProblems, which replaces the list
 * for page 1, appends for later pages, and ends load-more once a page holds fewer than 30 items.
 * Tapping a row opens ActivityCommonProblemInfo with that row's item.
 */
package com.torsania.easystar.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvivik.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.CommonProblem;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;

import app.util.HttpRequest2;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCommonProblem extends BaseActivity {
    private RecyclerView listView;
    private BaseQuickAdapter<CommonProblem.DataBean.ItemsBean, BaseViewHolder> problemAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 1-based page number sent as current; the callbacks read it to tell a first-page refresh from
     * a later page.
     */
    private int pageIndex = 1;
    /**
     * Inflated once in initData and handed to the adapter whenever a reply yields no items.
     */
    private View emptyView;

    @Override
    protected void initView() {
        // 刷新数据
        refreshLayout.setRefreshing(true);
        // Relies on refreshLayout and problemAdapter having already been set in initData.
        loadPage();
    }

    @Override
    protected void initData() {
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.ang_color_base);
        emptyView = LayoutInflater.from(activity).inflate(R.layout.view_no_nor, null);
        TextView mWarningView = (TextView) emptyView.findViewById(R.id.view_warning);
        mWarningView.setText(getString(R.string.no_data));
        // 设置Adapter
        initAdapter();
    }

    @Override
    public void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    private void reloadList() {
        // Load-more stays off while page 1 reloads, and both callbacks of loadPage turn it back
        // on.
        problemAdapter.setEnableLoadMore(false);
        pageIndex = 1;
        loadPage();
    }

    private void loadPage() {
        // 创建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 30);
        params.put("current", pageIndex);
        String jsonParam = new Gson().toJson(params);
        HttpRequest2 httpRequest2 = HttpRequest2.newInstance();
        httpRequest2.setUrl(ApiUrls.commonProblemListUrl);
        httpRequest2.setHeaders(AppHelper.getTokenHeaders());
        httpRequest2.setJsonBody(jsonParam);
        httpRequest2.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                // On error the spinner stops and load-more is re-enabled; a failed later page is
                // asked for again on retry.
                if (pageIndex > 1) pageIndex--;
                problemAdapter.loadMoreFail();
                problemAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String json) {
                // Starts empty on every reply, so a null result and a page without items are both
                // handled as zero items.
                List<CommonProblem.DataBean.ItemsBean> allProblem = new ArrayList<>();
                problemAdapter.setEnableLoadMore(true);
                // 刷新false
                refreshLayout.setRefreshing(false);
                CommonProblem result = HttpRequest.resolve(json, CommonProblem.class);
                if (result != null) {
                    List<CommonProblem.DataBean.ItemsBean> pageItems = result.getData().getItems();
                    if (!ListUtils.isEmpty(pageItems)) {
                        allProblem.addAll(pageItems);
                    }
                }
                // pageIndex is read when the reply arrives: page 1 replaces the list, any later
                // page is appended.
                boolean isRefresh = pageIndex == 1;
                // 显示数据
                showProblems(isRefresh, allProblem);
                // Any reply with zero items sets the empty view, whatever page was asked for.
                if (allProblem.size() == 0) {
                    problemAdapter.setEmptyView(emptyView);
                }
            }
        });
    }

    private void initAdapter() {
        // 第一步：创建AdapterView适配器
        problemAdapter = new BaseQuickAdapter<CommonProblem.DataBean.ItemsBean, BaseViewHolder>(R.layout.item_common_problem_list) {
            @Override
            protected void convert(BaseViewHolder helper, CommonProblem.DataBean.ItemsBean item) {
                helper.setText(R.id.tv_problem_title, item.getTitle());
            }
        };

        // 第二步：设置Adapter
        listView.setAdapter(problemAdapter);
        // 第三步：设置列表管理者
        listView.setLayoutManager(new LinearLayoutManager(activity));
        // 第五步：设置点击事件
        problemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is handed to the detail screen, which reads it back as a Serializable
                // extra.
                CommonProblem.DataBean.ItemsBean itemBean = (CommonProblem.DataBean.ItemsBean) adapter.getItem(position);
                ActivityCommonProblemInfo.start(activity, itemBean);
            }
        });
        // 第六步：刷新监听。
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 这里的作用是防止下拉刷新的时候还可以上拉加载
                reloadList();
            }
        });
        // 第七步：上拉加载
        problemAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, listView);
    }

    public void loadNextPage() {
        // Incremented before the request so it carries the next page; onError steps it back after
        // a failure.
        pageIndex++;
        loadPage();
    }

    private void showProblems(boolean isRefresh, List<CommonProblem.DataBean.ItemsBean> allProblem) {
        // A null list counts as zero items.
        int size = allProblem == null ? 0 : allProblem.size();
        if (isRefresh) {
            problemAdapter.setNewData(allProblem);
        } else {
            if (size > 0) problemAdapter.addData(allProblem);
        }
        // With 30 items loadMoreComplete lets another page be requested; with 12 items on page 1
        // loadMoreEnd(true) is called, and with 12 on page 3 loadMoreEnd(false).
        if (size < 30) {
            //第一页如果不够一页就不显示没有更多数据布局
            problemAdapter.loadMoreEnd(isRefresh);
        } else {
            problemAdapter.loadMoreComplete();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityCommonProblem.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_problem;
    }
}
