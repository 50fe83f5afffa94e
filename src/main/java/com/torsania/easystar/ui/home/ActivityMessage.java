/*
 * Hosts one message-list fragment in the view_content container and closes itself from the title
 * bar back button. On first creation it adds a new fragment under a fixed tag; after recreation it
 * only looks the fragment up by that tag.
 */
package com.torsania.easystar.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.torsania.easystar.R;
import com.selvivik.BaseActivity;

/**
 * 消息通知
 */
public class ActivityMessage extends BaseActivity {
    private FragmentMessage fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityMessage.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adding only when there is no saved state keeps a recreated activity from stacking a
        // second copy on the fragment that the fragment manager restores.
        if (null == savedInstanceState) {
            fragment = FragmentMessage.newInstance("0");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.view_content, fragment, "fragment_message");
            transaction.commit();
        } else {
            fragment = (FragmentMessage) getSupportFragmentManager().findFragmentByTag("fragment_message");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }
}
