/*
 * Fetches one HTML item of a type given at creation and shows it in a WebView built in code. The
 * type travels through the fragment arguments to loadHtml, whose response is rewritten by
 * formatHtml to fit the screen before loading. A chrome client drives the progress bar, a view
 * client keeps http and https links inside the WebView and hands other schemes to the system, and
 * onDestroy tears the WebView down.
 */
package com.torsania.easystar.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selvivik.BaseFragment;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HtmlStatics;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.util.HttpRequest2;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类型加载并展示HTML内容
 */
public class FragmentHtml extends BaseFragment {

    private FrameLayout webContainer;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * 创建FragmentHtml实例
     *
     * @param htmlType 要查看的Html类型
     */
    public static FragmentHtml newInstance(String htmlType) {
        FragmentHtml f = new FragmentHtml();

        Bundle bundle = new Bundle();
        bundle.putString("htmlType", htmlType);
        f.setArguments(bundle);

        return f;
    }

    /**
     * 解析并格式化HTML
     */
    public static String formatHtml(String htmlText) {
        // Jsoup builds a full document even from a fragment, so head() has an element to append
        // to.
        Document doc = Jsoup.parse(htmlText);
        Element head = doc.head();
        // A fixed viewport meta sizes the page to device width and disables zoom; it is appended,
        // so any viewport already in the source stays earlier in the head.
        Element viewport = head.appendElement("meta");
        viewport.attr("name", "viewport");//屏幕宽度
        viewport.attr("content", "maximum-scale=1.0,minimum-scale=1.0,user-scalable=no,width=device-width");

        // Every img is set to full container width with proportional height, overwriting any width
        // or height the source gave.
        for (Element imgEl : doc.select("img")) {
            imgEl.attr("width", "100%");
            imgEl.attr("height", "auto");
        }

        return doc.toString();
    }

    @Override
    protected void initView() {
        // The type comes from the arguments set in newInstance, which survive fragment recreation.
        String htmlType = getArguments().getString("htmlType");
        loadHtml(htmlType);
    }

    /**
     * 加载HTML
     */
    private void loadHtml(String htmlType) {
        showLoadingDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("htmlType", htmlType);
        String jsonBody = new Gson().toJson(map);

        HttpRequest2 req = HttpRequest2.newInstance();
        req.setUrl(ApiUrls.htmlStaticsUrl);
        req.setHeaders(AppHelper.getTokenHeaders());
        req.setJsonBody(jsonBody);
        req.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                dismissLoadingDialog();

                HtmlStatics htmlStatics = HttpRequest.resolve(result, HtmlStatics.class);
                if (null != htmlStatics) {
                    // With a null base URL, relative links and images in the content have no
                    // origin to resolve against.
                    webView.loadDataWithBaseURL(null, formatHtml(htmlStatics.getData().getItemDescription()), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {
        webContainer = (FrameLayout) findViewById(R.id.view_web);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_web);

        initWebView();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Destroys any earlier WebView before the reference is replaced.
        if (null != webView) {
            webView.destroy();
        }
        // The application context is used so the WebView holds no reference to the activity.
        webView = new WebView(activity.getApplicationContext());
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new HtmlWebViewClient());

        //SETTING
        AppHelper.setupWebView(activity, webView);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != webContainer) {
            // The WebView is detached from its container before it is destroyed.
            webContainer.removeAllViews();

            if (null != webView) {
                //清除历史记录
                webView.clearHistory();

                //停止播放网页内的声音或者视频
                webView.stopLoading();

                //清除数据
                webView.removeAllViews();

                //销毁WebView
                webView.destroy();
                webView = null;
            }

            webContainer = null;
        }
    }

    /**
     * 进度条
     *
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Shows the bar while progress is below 100 and hides it at 100, so each new load
            // brings it back.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class HtmlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true on every path tells the WebView not to load the URL itself: http and
            // https are loaded by the explicit loadUrl call, and any other scheme, such as tel:,
            // goes to an ACTION_VIEW intent.
            if (view != null) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {//http:使用本应用内WebView打开

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }
                } catch (Exception e) {
                    // No app takes this scheme: nothing is loaded.
                    return true;
                }

                view.loadUrl(url);
            }
            return true;
        }
    }
}
