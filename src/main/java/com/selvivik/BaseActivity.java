/*
 * Base for the app's activities: onCreate runs the subclass hooks in a fixed order, adds the
 * activity to ActivityStack and registers a connectivity receiver, and onDestroy undoes both.
 * Clicks hide the keyboard and drop fast repeats before they reach onBaseClick. Subclasses
 * override the empty network callbacks and share one tracked loading dialog.
 */
package com.selvivik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.ActivityStack;
import app.util.DialogUtils;
import app.util.NetworkUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtil;
import app.util.ViewUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned only after setContentView, so beforeCreate, beforeInit and beforeSetContentView
     * still see null here.
     */
    protected FragmentActivity activity;
    /**
     * The one tracked loading dialog; showing a new one closes this one first.
     */
    protected Dialog loadingDialog;
    /*网络状态广播*/
    private BroadcastReceiver networkReceiver;
    private boolean networkListening = true;
    /**
     * Starts true, so the first connected broadcast does not count as a reconnect; it is set false
     * only when Wi-Fi and mobile are both down.
     */
    private boolean networkConnected = true;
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
    /**
     * Receives only the clicks that get through the fast-repeat filter in onClick.
     */
    public abstract void onBaseClick(View view);
    /**
     * 创建一些处理在setContentRes之前完成
     */
    protected void beforeCreate() {

    }
    /**
     * 创建一些处理在setContentRes之前完成
     */
    protected void beforeSetContentView() {

    }
    /**
     * 初始化一些可以在setContentRes之前完成
     */
    protected void beforeInit() {

    }
    /**
     * 创建一些处理在Activity finish()之后完成
     */
    protected void beforeFinish() {

    }
    /**
     * 隐藏键盘（调用该方法则在触摸的时候键盘消失）
     */
    public void hideKeyboard() {
        // Only a focused EditText whose window token is still present gets its keyboard hidden and
        // its focus cleared.
        View view = getCurrentFocus();
        if (view instanceof EditText) {
            if (view.getWindowToken() != null) {
                ViewUtils.hideKeyboard(view);
                view.clearFocus();
            }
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

    @Override
    public void finish() {
        super.finish();
        beforeFinish();
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // 点击键盘以外的空白处键盘消失
        hideKeyboard();
        if (ViewUtils.isFastDoubleClick()) {
            // 处理快速重复点击
            return;
        } else {
            onBaseClick(view);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // beforeCreate runs before super.onCreate; beforeInit and beforeSetContentView run after
        // it but before the layout is set.
        beforeCreate();
        super.onCreate(savedInstanceState);
        beforeInit();
        beforeSetContentView();
        setContentView(getLayoutId());
        activity = this;
        // initData runs before initView, and both run after the layout is set, so either one can
        // look up views.
        initData();
        setStatusBarColor();
        initView();
        ActivityStack.getInstance().addActivity(this);
        registerNetworkReceiver();
        // Checked once at creation without the receiver, so the toast also shows when no broadcast
        // arrives.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.ang_error_network);
        }
    }
    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity; unregistering pairs with
        // the registration in onCreate.
        super.onDestroy();
        dismissLoadingDialog();
        ActivityStack.getInstance().removeActivity(this);
        unregisterNetworkReceiver();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes reach this method and hide the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
    /**
     * 设置头部颜色
     */
    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.ang_color_bar));
    }
    /**
     * 显示dialog
     */
    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.ang_loading));
    }
    public void showLoadingDialog(String message) {
        // E.g. calling showLoadingDialog twice leaves one dialog showing, because the first is
        // dismissed before the second is created.
        dismissLoadingDialog();
        loadingDialog = DialogUtils.showResourceDialog(activity, message, R.layout.ang_view_dialog_loading_a, false,true);
    }
    /**
     * 注册网络广播
     */
    private void registerNetworkReceiver() {
        // The null check keeps a repeated call from registering a second receiver.
        if (this.networkListening && this.networkReceiver == null) {
            this.networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // The broadcast is ignored when either the Wi-Fi or the mobile info is
                        // missing.
                        if (wifiInfo != null && mobileInfo != null) {
                            if (!wifiInfo.isConnected() && !mobileInfo.isConnected()) {
                                networkConnected = false;
                                onNetworkDisconnected();
                            } else {
                                // E.g. after a disconnect clears networkConnected, the next Wi-Fi
                                // broadcast calls onNetworkAvailable, then onNetworkReconnected
                                // once, then onWifiConnected; later broadcasts skip the reconnect
                                // call.
                                onNetworkAvailable();//网络可用
                                if (!networkConnected) {
                                    networkConnected = true;
                                    onNetworkReconnected();//网络重新连接
                                }

                                // Wi-Fi and mobile are checked separately, so one broadcast can
                                // fire both callbacks.
                                if (wifiInfo.isConnected()) {
                                    onWifiConnected();//Wifi连接
                                }

                                if (mobileInfo.isConnected()) {
                                    onMobileConnected();//移动网络连接
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.registerReceiver(this.networkReceiver, filter);
        }
    }
    /**
     * 注销网络广播
     */
    private void unregisterNetworkReceiver() {
        if (this.networkReceiver != null) {
            this.unregisterReceiver(this.networkReceiver);
            // Clearing the field lets a later registration create a new receiver and keeps a
            // repeated call from unregistering twice.
            this.networkReceiver = null;
        }
    }
    /**
     * Empty defaults for subclasses; the receiver calls them on the main thread.
     */
    public void onNetworkReconnected() {
    }
    public void onNetworkDisconnected() {
    }
    public void onNetworkAvailable() {
    }
    public void onMobileConnected() {
    }
    public void onWifiConnected() {
    }
}
