/*
 * Home screen with an image banner carousel and loan entry buttons. The banner list is requested
 * when the view is set up; its response feeds image URLs to the carousel and fills the banners
 * field that the click handler reads by position. Autoplay follows the fragment's start and stop.
 * Info buttons open their screens directly, while loan buttons check a stored login flag and ask
 * the host activity to open login when it is false.
 */
package com.torsania.easystar.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvivik.BaseFragment;
import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.BannerBean;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.torsania.easystar.ui.ActivityHome;
import com.torsania.easystar.ui.ActivityWebView;
import com.torsania.easystar.ui.loan.ActivityNewLoanA;
import com.torsania.easystar.ui.pop.ActivityHtml;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.util.HttpRequest2;
import app.util.Prefs;
import app.util.ToastUtil;
import app.util.ViewUtils;

import loader.BannerImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页（申请）
 */
public class FragmentHome extends BaseFragment {

    private EditText loanAmountInput;
    private Banner banner;

    /**
     * Kept in the same order as the image URLs given to the carousel, so a click position indexes
     * straight into this list.
     */
    private List<BannerBean.DataBean> banners = new ArrayList<>();

    /**
     * 加载Banner
     */
    private void loadBanners() {
        // The body is an empty JSON object, {}; no filter fields are sent.
        Map<String, Object> map = new HashMap<>();
        String jsonBody = new Gson().toJson(map);

        HttpRequest2 req = HttpRequest2.newInstance();
        req.setUrl(ApiUrls.bannerListUrl);
        req.setHeaders(AppHelper.getTokenHeaders());
        req.setJsonBody(jsonBody);
        req.execute(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(final String result) {
                BannerBean bannerBean = HttpRequest.resolve(result, BannerBean.class);
                if (null != bannerBean) {
                    List<String> imageUrls = new ArrayList<>();
                    List<BannerBean.DataBean> banners = bannerBean.getData();
                    for (BannerBean.DataBean data : banners) {
                        imageUrls.add(data.getPic());
                    }
                    // Replaced, so a second load does not leave earlier entries before these.
                    FragmentHome.this.banners.clear();
                    FragmentHome.this.banners.addAll(banners);
                    // Images are set only after the list is replaced, so every position the
                    // carousel can report exists in banners; for example three entries give
                    // positions 0 to 2.
                    banner.setImages(imageUrls);
                    banner.start();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 创建FragmentHome实例
     */
    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    @Override
    protected void initView() {
        loadBanners();
    }

    @Override
    protected void initData() {
        // banner must be assigned here before onStart or the banner callback use it, since both
        // dereference it.
        banner = (Banner) findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        // Each image stays 2000 milliseconds before the carousel moves on.
        banner.setDelayTime(2000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Rapid repeat taps are dropped so one tap opens a single web page.
                if (ViewUtils.isFastDoubleClick()) {
                    return;
                }

                String bannerUrl = banners.get(position).getUrl();
                if (!TextUtils.isEmpty(bannerUrl)) {
                    ActivityWebView.start(activity, bannerUrl);
                }
            }
        });
        loanAmountInput = (EditText) findViewById(R.id.et_loan_amount);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_new_loan).setOnClickListener(this);
        findViewById(R.id.tv_my_loan).setOnClickListener(this);
        findViewById(R.id.tv_jsq_loan).setOnClickListener(this);
        findViewById(R.id.tv_about_loan).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    public void onViewClick(View v) {
        boolean isLogin = Prefs.getBoolean("key_sp_islogin");
        // The cast requires the host to be an ActivityHome; the null checks below only cover a
        // fragment with no host.
        ActivityHome parentActivity = (ActivityHome) getActivity();

        int viewId = v.getId();
        if (viewId == R.id.tv_about_loan) {
            ActivityHtml.start(activity, "09");//关于贷款
        } else if (viewId == R.id.tv_jsq_loan) {//贷款计算器
            ActivityCalculation.start(activity);
        } else if (viewId == R.id.tv_new_loan) {//申请新贷款
            if (isLogin) {
                ActivityNewLoanA.start(activity, null);
            } else if (null != parentActivity) {
                parentActivity.openLogin();
            }
        } else if (viewId == R.id.tv_my_loan) {//我的贷款
            if (isLogin) {
                ActivityLoanStatus.start(activity);
            } else if (null != parentActivity) {
                parentActivity.openLogin();
            }
        } else if (viewId == R.id.tv_next) {
            // Trimmed so a field of only spaces counts as empty; the text itself, not a parsed
            // number, is passed to the loan screen.
            String amountText = loanAmountInput.getText().toString().trim();
            if (TextUtils.isEmpty(amountText)) {
                ToastUtil.showToast("請輸入貸款金額");
                return;
            }

            // A user who is not logged in goes to login instead, and the entered amount is not
            // carried there.
            if (isLogin) {
                ActivityNewLoanA.start(activity, amountText);
            } else if (null != parentActivity) {
                parentActivity.openLogin();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
