/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.github.CymChad, 2.9 API): BaseQuickAdapter, a
 * RecyclerView.Adapter over a list built from one item layout and convert(helper, item), with an
 * optional header, an empty view, a load-more footer, and item / item-child click listeners.
 * Rows: [header] items [load-more footer], or [header if setHeaderAndEmpty(true)] empty view.
 * Positions given to listeners and getItem are indexes into getData() (the header is not counted).
 */
package com.chad.library.adapter.base;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_ITEM = 0, TYPE_HEADER = 0x111, TYPE_FOOTER = 0x222, TYPE_EMPTY = 0x555;
    private static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    private final int layoutResId;
    private List<T> data = new ArrayList<>();
    private View headerView;
    private View emptyView;
    private boolean headerAndEmpty;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled;
    private int loadStatus = LOAD_IDLE;
    private boolean endGone;

    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** Replaces the list (null means empty) and makes load-more available again. */
    public void setNewData(List<T> newData) {
        // Copies the list, unlike the library, which keeps the passed list itself as getData();
        // this stub also leaves a setEnableLoadMore(false) in force, where the library turns
        // load-more back on here.
        data = newData == null ? new ArrayList<T>() : new ArrayList<T>(newData);
        loadStatus = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        // Refreshes the whole list, unlike the library, which notifies only the inserted range, so
        // new rows here get no insert animation.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    // ---- header / empty view ----

    public void setHeaderView(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    public void setEmptyView(View empty) {
        emptyView = empty;
        notifyDataSetChanged();
    }

    /** With true the header stays above the empty view; otherwise the empty view is shown alone. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        headerAndEmpty = isHeadAndEmpty;
        notifyDataSetChanged();
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (loadMoreEnabled == enable) return;
        loadMoreEnabled = enable;
        notifyDataSetChanged();
    }

    /** The requested page arrived and more may follow: the footer may ask again. */
    public void loadMoreComplete() {
        loadStatus = LOAD_IDLE;
        notifyDataSetChanged();
    }

    /** No more pages: the footer says so, or is hidden when gone is true. */
    public void loadMoreEnd(boolean gone) {
        loadStatus = LOAD_END;
        endGone = gone;
        notifyDataSetChanged();
    }

    /** The request failed: the footer offers a retry on tap. */
    public void loadMoreFail() {
        loadStatus = LOAD_FAIL;
        notifyDataSetChanged();
    }

    // ---- clicks ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    void onChildClick(BaseViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition() - headerCount();
        if (itemChildClickListener != null && position >= 0 && position < data.size()) {
            itemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- rows ----

    private boolean showingEmpty() {
        return emptyView != null && data.isEmpty();
    }

    private int headerCount() {
        return headerView != null && (headerAndEmpty || !showingEmpty()) ? 1 : 0;
    }

    private int footerCount() {
        boolean show = loadMoreListener != null && loadMoreEnabled && !data.isEmpty()
                && !(loadStatus == LOAD_END && endGone);
        return show ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (showingEmpty()) return headerCount() + 1;
        return headerCount() + data.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - headerCount();
        if (index < 0) return TYPE_HEADER;
        if (showingEmpty()) return TYPE_EMPTY;
        return index < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else if (viewType == TYPE_FOOTER) {
            view = createFooter(parent);
        } else {
            // Header and empty view live in a box per holder, so the one view can move to a new holder.
            view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    viewType == TYPE_EMPTY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == TYPE_ITEM) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition() - headerCount();
                    if (itemClickListener != null && position >= 0 && position < data.size()) {
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        } else if (viewType == TYPE_FOOTER) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadStatus == LOAD_FAIL) {
                        loadStatus = LOAD_IDLE;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_ITEM) {
            convert(holder, data.get(position - headerCount()));
        } else if (type == TYPE_FOOTER) {
            bindFooter(holder.itemView);
        } else {
            FrameLayout box = (FrameLayout) holder.itemView;
            View content = type == TYPE_HEADER ? headerView : emptyView;
            if (content.getParent() != box) {
                if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
                box.removeAllViews();
                box.addView(content);
            }
        }
    }

    private View createFooter(ViewGroup parent) {
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                parent.getResources().getDisplayMetrics());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        footer.addView(progress);
        TextView text = new TextView(parent.getContext());
        text.setPadding(height / 4, 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    /** Shows the load-more state; a footer bound while idle means the list reached its end: ask for more once. */
    private void bindFooter(View footer) {
        if (loadStatus == LOAD_IDLE) {
            loadStatus = LOAD_LOADING;
            final RequestLoadMoreListener listener = loadMoreListener;
            (recyclerView != null ? recyclerView : footer).post(new Runnable() {
                @Override
                public void run() {
                    if (loadStatus == LOAD_LOADING && loadMoreEnabled && loadMoreListener == listener) {
                        listener.onLoadMoreRequested();
                    }
                }
            });
        }
        LinearLayout row = (LinearLayout) footer;
        row.getChildAt(0).setVisibility(loadStatus == LOAD_LOADING ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(1)).setText(loadStatus == LOAD_LOADING ? "正在加載…"
                : loadStatus == LOAD_FAIL ? "加載失敗，點擊重試" : "沒有更多數據了");
    }
}
