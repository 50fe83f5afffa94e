/*
 * Paged list of messages of one type, filled by requests of ten items per page. page is the shared
 * cursor: first display and pull-to-refresh reset it to 1, load-more increments it before
 * requesting, and a failed load rolls it back. A result of exactly ten items keeps load-more open,
 * a shorter one ends it, and the empty view is set whenever the adapter holds no items after a
 * load.
 */
package com.torsania.easystar.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvivik.BaseFragment;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.MsgBean;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;

import app.util.HttpRequest2;
import app.util.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页 -- 消息列表
 */
public class FragmentMessage extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter<MsgBean.DataBean, BaseViewHolder> adapter;
    private View emptyView;
    /**
     * 1-based page number sent as current with each request.
     */
    private int page = 1;

    private String msgType;

    /**
     * 重新加载第一页数据
     */
    private void reloadFirstPage() {
        page = 1;
        requestMessages();
    }

    /**
     * 获取消息列表数据
     */
    private void requestMessages() {
        Map<String, Object> map = new HashMap<>();
        map.put("msgType", msgType);
        // This page size must match the full-page check of 10 in onLoadFinished.
        map.put("pageSize", 10);
        map.put("current", page);
        String jsonBody = new Gson().toJson(map);

        HttpRequest2 req = HttpRequest2.newInstance();
        req.setUrl(ApiUrls.msgListUrl);
        req.setHeaders(AppHelper.getTokenHeaders());
        req.setJsonBody(jsonBody);
        req.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                // Stays 0 when the response cannot be resolved or holds no items, which
                // onLoadFinished treats as the end of the list.
                int size = 0;
                MsgBean msgBean = HttpRequest.resolve(result, MsgBean.class);
                if (null != msgBean) {
                    List<MsgBean.DataBean> dataBeanList = msgBean.getData();
                    if (ListUtils.isEmpty(dataBeanList)) {
                        // An empty first page clears old rows; an empty later page leaves the
                        // loaded rows in place.
                        if (page == 1) {
                            adapter.setNewData(null);
                        }
                    } else {
                        if (page == 1) {
                            adapter.setNewData(dataBeanList);
                        } else {
                            adapter.addData(dataBeanList);
                        }

                        size = dataBeanList.size();
                    }
                }
                onLoadFinished(size);
            }

            @Override
            public void onError(String errorMsg) {
                finishLoading();
            }
        });
    }

    //初始化消息列表
    private void initList() {
        adapter = new BaseQuickAdapter<MsgBean.DataBean, BaseViewHolder>(R.layout.item_msg_list) {
            @Override
            protected void convert(BaseViewHolder helper, MsgBean.DataBean item) {
                helper.setText(R.id.tv_msg_time, item.getPublicTime());
                helper.setText(R.id.tv_msg_title, item.getMsgTitle());
                helper.setText(R.id.tv_msg_content, item.getMsgContent());
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is disabled during refresh so a later page cannot be requested
                // alongside the page 1 reload; onLoadFinished and finishLoading enable it again.
                adapter.setEnableLoadMore(false);
                reloadFirstPage();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before requesting, since requestMessages reads page for the current
                // field.
                page++;
                requestMessages();
            }
        }, recyclerView);
    }

    //加载失败时调用
    private void finishLoading() {
        // A failure keeps the loaded items and lets load-more be retried for the same page.
        if (page > 1) page--;
        adapter.loadMoreFail();
        adapter.setEnableLoadMore(true);
        refreshLayout.setRefreshing(false);

        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * 创建FragmentMessage实例
     * @param type 显示消息的类型
     */
    public static FragmentMessage newInstance(String type) {
        FragmentMessage f = new FragmentMessage();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected void initView() {
        msgType = getArguments().getString("type");

        // Relies on initData having assigned refreshLayout and the adapter; the spinner shows
        // until the first page loads or fails.
        refreshLayout.setRefreshing(true);
        reloadFirstPage();
    }

    @Override
    protected void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.ang_color_base);

        // Inflated once with no parent and reused as the adapter's empty view.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.view_no_nor, null);
        TextView warning = emptyView.findViewById(R.id.view_warning);
        warning.setText(getString(R.string.no_data));

        initList();
    }

    //加载完成时调用
    private void onLoadFinished(int loadedSize) {
        adapter.setEnableLoadMore(true);
        refreshLayout.setRefreshing(false);
        // For example, 10 items means more may exist, so load-more stays open; 7 items means the
        // list ends. loadMoreEnd(true) hides the end footer, so a single short first page shows
        // none, while a short later page shows it.
        if (10 == loadedSize) {
            adapter.loadMoreComplete();// 满一页，可继续加载
        } else {
            if (page == 1) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreEnd(false);
            }
        }

        // Checked after every load, so a list that ends up empty always shows the no-data view.
        if (adapter.getData().size() == 0) {
            adapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }
}
