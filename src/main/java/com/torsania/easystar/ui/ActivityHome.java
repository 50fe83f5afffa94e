/*
 * Hosts three tab pages in one container and switches between them by hiding and showing, so each
 * page is created once and keeps its state. onBaseClick routes the tab taps as well as the four
 * items of the "more" popup. A popup item closes the popup before opening its screen, and settings
 * open only when the stored login flag is set; otherwise the login screen opens.
 */
package com.torsania.easystar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvivik.BaseActivity;
import com.torsania.easystar.R;
import com.torsania.easystar.ui.home.ActivityMessage;
import com.torsania.easystar.ui.home.FragmentCustomer;
import com.torsania.easystar.ui.home.FragmentEmpty;
import com.torsania.easystar.ui.home.FragmentHome;
import com.torsania.easystar.ui.login.ActivityLogin;
import com.torsania.easystar.ui.pop.ActivityCommonProblem;
import com.torsania.easystar.ui.pop.ActivityHtmlInfo;
import com.torsania.easystar.ui.pop.ActivitySetting;

import app.util.DropdownPopup;
import app.util.Prefs;

/**
 * The start screen: a tab bar at the top switches between the home page, customer service and
 * "more", whose tap also opens the menu of the other screens.
 */
public class ActivityHome extends BaseActivity {

    /**
     * Built once in initView and reused for every tap on the more tab.
     */
    private DropdownPopup morePopup;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHome.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        // Each tab sends its clicks to this activity.
        findViewById(R.id.tab_home).setOnClickListener(this);
        findViewById(R.id.tab_customer).setOnClickListener(this);
        findViewById(R.id.tab_more).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Inflated with no parent, since the view lives in the popup and not in the activity
        // layout.
        View moreView = LayoutInflater.from(this).inflate(R.layout.view_home_more, null);
        moreView.findViewById(R.id.tv_more_message).setOnClickListener(this);
        moreView.findViewById(R.id.tv_more_problem).setOnClickListener(this);
        moreView.findViewById(R.id.tv_more_terms).setOnClickListener(this);
        moreView.findViewById(R.id.tv_more_setting).setOnClickListener(this);
        morePopup = new DropdownPopup(moreView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            // Only a fresh start adds the home page; otherwise it would be added a second time
            // alongside the restored one.
            showPage("fragment_home");
        }
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_home) {
            showPage("fragment_home");
        } else if (id == R.id.tab_customer) {
            showPage("fragment_customer");
        } else if (id == R.id.tab_more) {
            // The more tab swaps in the empty page, so the earlier page is hidden beneath the
            // popup.
            showPage("fragment_empty");
            // Anchored to the tapped tab with no offset.
            morePopup.show(view, 0, 0);
        } else {
            // Every popup item closes the popup first, so it is already closed when the user
            // returns from the opened screen.
            morePopup.dismiss();
            if (id == R.id.tv_more_message) {
                ActivityMessage.start(activity);
            } else if (id == R.id.tv_more_problem) {
                ActivityCommonProblem.start(activity);
            } else if (id == R.id.tv_more_terms) {
                ActivityHtmlInfo.start(activity);
            } else if (id == R.id.tv_more_setting) {
                // key_sp_islogin is written by AppHelper.saveLoginInfo.
                if (Prefs.getBoolean("key_sp_islogin")) {
                    ActivitySetting.start(activity);
                } else {
                    openLogin();
                }
            }
        }
    }

    /**
     * Opens the login screen.
     */
    public void openLogin() {
        startActivity(new Intent(activity, ActivityLogin.class));
    }

    /**
     * Shows the page with this tag and hides the others, and marks its tab selected; a page is created
     * on its first showing.
     */
    private void showPage(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every attached fragment, the one about to be shown included; the show below undoes
        // that for it.
        for (Fragment page : manager.getFragments()) {
            transaction.hide(page);
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        // A page is created only when no fragment has this tag, which also covers pages the
        // manager restored after recreation.
        if (fragment == null) {
            // Any tag other than the home and customer tags gets the empty page.
            fragment = tag.equals("fragment_home") ? FragmentHome.newInstance()
                    : tag.equals("fragment_customer") ? FragmentCustomer.newInstance()
                    : FragmentEmpty.newInstance();
            transaction.add(R.id.fl_home_content, fragment, tag);
        }
        transaction.show(fragment);
        // commit is asynchronous, so the tab highlight below changes at once while the page swap
        // runs on a later pass of the main loop.
        transaction.commit();
        // Exactly one tab ends up selected, matched by tag.
        findViewById(R.id.tab_home).setSelected(tag.equals("fragment_home"));
        findViewById(R.id.tab_customer).setSelected(tag.equals("fragment_customer"));
        findViewById(R.id.tab_more).setSelected(tag.equals("fragment_empty"));
    }
}
