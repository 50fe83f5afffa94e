/*
 * Shows one FAQ entry passed in by start as an intent extra: its title as plain text and its
 * answer rendered from HTML.
 */
package com.torsania.easystar.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selvivik.BaseActivity;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.CommonProblem;

public class ActivityCommonProblemInfo extends BaseActivity {
    /**
     * The extra key CommonProblemBean must match the key read in initData.
     */
    public static void start(Context context, CommonProblem.DataBean.ItemsBean commonProblem) {
        Intent intent = new Intent(context, ActivityCommonProblemInfo.class);
        intent.putExtra("CommonProblemBean", commonProblem);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Precondition: the screen is opened through start, which is what puts this extra in the
        // intent.
        CommonProblem.DataBean.ItemsBean problemBean = (CommonProblem.DataBean.ItemsBean) getIntent().getSerializableExtra("CommonProblemBean");
        // 返回按钮事件
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);

        TextView problemTitle = (TextView) findViewById(R.id.tv_problem_title);
        TextView problemType = (TextView) findViewById(R.id.tv_problem_type);
        TextView problemAnswer= (TextView) findViewById(R.id.tv_problem_answer);

        problemTitle.setText(problemBean.getTitle());
        // Html.fromHtml turns the markup in the answer into styled text, so its tags show as
        // formatting rather than literally.
        problemAnswer.setText(Html.fromHtml(problemBean.getAnswerDescription()));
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
    public int getLayoutId() {
        return R.layout.activity_common_problem_info;
    }
}
