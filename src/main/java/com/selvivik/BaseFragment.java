/*
 * Base for the app's fragments: onCreateView inflates getLayoutId(), onActivityCreated then runs
 * initData before initView, and clicks that get through the fast-repeat filter go to onViewClick.
 * It keeps the host activity from onAttach and one loading dialog, which onDestroy closes.
 */
package com.selvivik;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.DialogUtils;
import app.util.ViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Cast from the context in onAttach, so a host that is not a FragmentActivity throws
     * ClassCastException there.
     */
    protected FragmentActivity activity;
    protected Dialog loadingDialog;

    /**
     * 控件初始化
     */
    protected abstract void initView();
    /**
     * 初始化数据
     */
    protected abstract void initData();
    /**
     * 获取布局资源id
     */
    public abstract int getLayoutId();
    public abstract void onViewClick(View view);

    /**
     * 查找子View
     */
    public View findViewById(int id) {
        // getView() is null before onCreateView has returned a view and after that view is
        // destroyed, and then this returns null.
        if (getView() != null) {
            return getView().findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * 隐藏dialog
     */
    public void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
    /**
     * 显示dialog
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        showLoadingDialog(getString(R.string.ang_loading));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now, so both hooks can look up child views; data is prepared first.
        initData();
        initView();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastDoubleClick()) {
            // 处理快速重复点击
            return;
        } else {
            onViewClick(view);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }
    public void showLoadingDialog(String message) {
        // Only one loading dialog is tracked, so any previous one is closed first. A null
        // message falls back to the default loading text.
        dismissLoadingDialog();
        loadingDialog = DialogUtils.showResourceDialog(activity, message != null ? message : getString(R.string.ang_loading), R.layout.ang_view_dialog_loading_a, false,true);
    }
}
