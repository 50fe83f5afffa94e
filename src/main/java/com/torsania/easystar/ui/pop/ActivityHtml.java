/*
 * Shows one legal or policy page chosen by a two-digit htmlType code from the launching intent.
 * The code picks the title text and is passed on to a FragmentHtml, which is added to view_content
 * under the tag fragment_about. When the activity is recreated, the existing fragment is looked up
 * by that tag instead of being added again.
 */
package com.torsania.easystar.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.torsania.easystar.R;
import com.selvivik.BaseActivity;
import com.torsania.easystar.ui.home.FragmentHtml;

public class ActivityHtml extends BaseActivity {

    public static void start(Context context, String htmlType) {
        Intent intent = new Intent(context, ActivityHtml.class);
        intent.putExtra("htmlType", htmlType);
        context.startActivity(intent);
    }

    private TextView titleView;
    private FragmentHtml htmlFragment;

    @Override
    protected void initView() {
        // Codes 01 to 05 each set one title, and any other code leaves the title as the layout has
        // it; equals is called on htmlType, so the extra must be present.
        String htmlType = getIntent().getStringExtra("htmlType");
        if (htmlType.equals("01")) {
            titleView.setText("首次安裝條款");
        } else if (htmlType.equals("02")) {
            titleView.setText("私人貸款一般章程及條款");
        } else if (htmlType.equals("03")) {
            titleView.setText("網上保安提示");
        } else if (htmlType.equals("04")) {
            titleView.setText("第三方許可證");
        } else if (htmlType.equals("05")) {
            titleView.setText("網頁聲明收集個人資料及私隱政策");
        }
    }

    @Override
    protected void initData() {
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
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
        // After recreation the fragment manager already restores the fragment, so adding it again
        // would give a second copy; the tag lookup reuses the restored one.
        if (savedInstanceState == null) {
            htmlFragment = FragmentHtml.newInstance(getIntent().getStringExtra("htmlType"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.view_content, htmlFragment, "fragment_about");
            transaction.commit();
        } else {
            htmlFragment = (FragmentHtml) getSupportFragmentManager().findFragmentByTag("fragment_about");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html;
    }

}
