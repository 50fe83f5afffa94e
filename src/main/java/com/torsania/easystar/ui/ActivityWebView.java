/*
 * Shows one web page in a WebView that is built in code and placed in a container, loading the URL
 * passed in the "loadUrl" extra. initView uses the WebView created in initData, so initData must
 * run first. WebClient and ChromeClient send page events to the title bar, the progress bar and
 * native dialogs, and JsBridge exposes two methods to page scripts. File uploads go from
 * onShowFileChooser through showChooserDialog and MediaPickerHelper. The stored callback is
 * answered exactly once, from onActivityResult or a cancel path, and then cleared.
 */
package com.torsania.easystar.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selvivik.widget.group.TitleBar;
import com.torsania.easystar.R;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.orhanobut.logger.Logger;

import app.util.MediaPickerHelper;
import app.util.ToastUtil;

import java.util.List;

// 应用内WebView页面
public class ActivityWebView extends BaseActivity {

    private FrameLayout webContainer;

    /**
     * Created in initWebView and destroyed in onDestroy; onPause and onResume use it without a
     * null check, so it must exist from initData until teardown.
     */
    private WebView webView;

    private ProgressBar progressBar;

    private TitleBar titleBar;

    /**
     * Pending upload callbacks: the single-Uri form here and the array form stored by
     * onShowFileChooser. onFileChosen and cancelFileChooser check the single form first and null
     * whichever one they answer, so a callback is never invoked twice.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onBaseClick(View view) {

    }

    @Override
    protected void initData() {
        titleBar = findViewById(R.id.title);
        // The title bar's back arrow behaves exactly like the system back key.
        titleBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish(webView);
            }
        });
        this.webContainer = findViewById(R.id.view_web);
        this.progressBar = findViewById(R.id.progressBar_web);
        initWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-null list counts as a successful pick. A null list with a result other than
        // RESULT_OK counts as a cancel and releases the page's chooser with null. A null list with
        // RESULT_OK leaves the callback pending.
        List<Uri> resultUris = MediaPickerHelper.getResultUris(activity, requestCode, resultCode, intent);
        if (resultUris != null) {
            // 这里返回选择的结果
            onFileChosen(resultUris);
        } else if (resultCode != RESULT_OK) {
            cancelFileChooser();
        }
    }

    @Override
    protected void initView() {
        // Written by start(); a missing or empty URL leaves the WebView blank.
        String loadUrl = getIntent().getStringExtra("loadUrl");
        if (!TextUtils.isEmpty(loadUrl)) {
            this.webView.loadUrl(loadUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Any earlier instance is destroyed before a new one replaces the field.
        if (this.webView != null) {
            this.webView.destroy();
        }
        // Built with the application context rather than the activity.
        this.webView = new WebView(getApplicationContext());
        this.webContainer.addView(this.webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Page scripts reach the bridge as window.HostApp. @JavascriptInterface methods run on a
        // WebView background thread, which is why JsBridge posts its work with runOnUiThread.
        this.webView.addJavascriptInterface(new JsBridge(), "HostApp");
        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new WebClient());
        AppHelper.setupWebView(this.activity, this.webView);
    }

    /**
     * Answers the pending chooser with null so the page's file input can be used again. If both
     * callbacks are set, only the single-Uri one is answered.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webContainer != null) {
            this.webContainer.removeAllViews();
            if (this.webView != null) {
                this.webView.clearHistory();
                this.webView.stopLoading();
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }
            this.webContainer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // together with the activity.
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        this.webView.onResume();
        super.onResume();
    }

    /**
     * The key "loadUrl" must match the one read in initView.
     */
    public static void start(Context context, String loadUrl) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("loadUrl", loadUrl);
        context.startActivity(intent);
    }

    /**
     * JS调用本地代码的桥梁
     */
    private class JsBridge {
        /**
         * 供JS调用的login方法
         */
        @JavascriptInterface
        public void startLogin() {
            // Only shows a toast; no login screen is opened here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("开启登录界面");
                }
            });
        }

        /**
         * 供JS调用的微信支付方法
         */
        @JavascriptInterface
        public void startWeiXin(final String payInfo) {
            // Only shows a toast that echoes payInfo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("调用微信支付：" + payInfo);
                }
            });
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Uses the same title filter as onReceivedTitle. A title containing "about:blank",
            // "text/html" or "找不到网页" blanks the bar, while a title like "Home" is shown as is.
            if (view != null) {
                String title = view.getTitle();
                if (title.contains("about:blank") || title.contains("text/html") || title.contains("找不到网页")) {
                    titleBar.setTitle("");
                } else {
                    titleBar.setTitle(title);
                }
            }
        }

        /**
         * 非http/https链接交给系统处理，其余在当前WebView中加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Always returns true, so the WebView never navigates by itself. An http or https URL
            // is loaded again in this WebView. Any other scheme, such as "tel:123", is sent to the
            // system as ACTION_VIEW. If no app handles it, the exception from startActivity is
            // caught and the navigation is simply dropped.
            if (webView != null) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both buttons call cancel() and none calls proceed(), so any SSL error stops the
            // load; the dialog only informs the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage("ssl证书验证失败");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // The bar is visible for progress values 0 to 99 and hidden at 100.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Every path answers the callback with retain set to false, so the decision is not
            // remembered and the prompt appears again on the next request. The cancel listener
            // covers dismissal with the back key, so the page always gets an answer.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage(origin + " 请求获取您的位置信息");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (title.contains("about:blank") || title.contains("text/html") || title.contains("找不到网页")) {
                titleBar.setTitle("");
            } else {
                titleBar.setTitle(title);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)// For Android 5.0及更高版本
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The intent is built from the page's accept types, and only its MIME type is used.
            // Returning true tells the WebView that the callback will be invoked later, from
            // onActivityResult or a cancel path.
            Intent intent = fileChooserParams.createIntent();
            String mimeType = intent.getType();
            Logger.t("BaseActivity").d("文件类型For Android 5.0+:" + mimeType);

            filePathCallbacks = filePathCallback;
            openFileChooserByType(mimeType);
            return true;
        }

        private void openFileChooserByType(String mimeType) {
            Logger.t("BaseActivity").d("进入系统图库");
            int choice = 0;
            if (mimeType.contains("image")) {// 选择图片
                choice = 1;
            } else if (mimeType.contains("video")) {// 选择视频
                choice = 2;
            }

            showChooserDialog(choice);
        }
    }

    /**
     * Steps back through the page history and closes the screen only from the first page. It does
     * nothing if the WebView is already null.
     */
    private void goBackOrFinish(WebView webView) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Only the first Uri is delivered even when several were picked; three results become an array
     * of length 1.
     */
    private void onFileChosen(List<Uri> resultUris) {
        if (this.filePathCallback != null) {
            if (resultUris != null) {
                this.filePathCallback.onReceiveValue(resultUris.get(0));
            } else {
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = null;
        } else if (this.filePathCallbacks != null) {
            if (resultUris != null) {
                Uri[] resultUri = new Uri[]{resultUris.get(0)};
                Logger.t("BaseActivity").d("上传路径：" + resultUri[0].getPath());
                this.filePathCallbacks.onReceiveValue(resultUri);
            } else {
                this.filePathCallbacks.onReceiveValue(null);
            }
            this.filePathCallbacks = null;
        }
    }

    /**
     * Choice 1 opens the photo dialog and 2 the video dialog. Dismissing either one releases the
     * callback, and any other value releases it straight away.
     */
    public void showChooserDialog(int choice) {
        Dialog dialog = null;
        if (choice == 1) {
            dialog = MediaPickerHelper.showPhotoDialog(activity);
        } else if (choice == 2) {
            dialog = MediaPickerHelper.showVideoDialog(activity);
        }

        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelFileChooser();
                }
            });
        } else {
            cancelFileChooser();
        }
    }

}
