/*
 * Shows a menu of five document rows; each row opens ActivityHtml with its own code from 01 to 05,
 * and that code decides the title and content shown there.
 */
package com.torsania.easystar.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torsania.easystar.R;
import com.selvivik.BaseActivity;

public class ActivityHtmlInfo extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHtmlInfo.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        // Each row registered here needs a matching case in onBaseClick; a click whose id matches
        // no case does nothing.
        findViewById(R.id.id_scaztk).setOnClickListener(this);
        findViewById(R.id.id_srdkybzcjtk).setOnClickListener(this);
        findViewById(R.id.id_wsbats).setOnClickListener(this);
        findViewById(R.id.id_dsfxkz).setOnClickListener(this);
        findViewById(R.id.id_yszc).setOnClickListener(this);

    }

    @Override
    public void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.id_scaztk:
                // The codes sent here must match those tested in ActivityHtml.initView for a title
                // to be set.
                ActivityHtml.start(activity, "01");
                break;
            case R.id.id_srdkybzcjtk:
                ActivityHtml.start(activity, "02");
                break;
            case R.id.id_wsbats:
                ActivityHtml.start(activity, "03");
                break;
            case R.id.id_dsfxkz:
                ActivityHtml.start(activity, "04");
                break;
            case R.id.id_yszc:
                ActivityHtml.start(activity, "05");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_info;
    }
}
