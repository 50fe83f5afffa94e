/*
 * Shows the fixed fragment_empty layout and nothing else: it loads no data, wires no views and
 * ignores clicks, and newInstance takes no arguments.
 */
package com.torsania.easystar.ui.home;

import android.view.View;

import com.selvivik.BaseFragment;
import com.torsania.easystar.R;

/**
 * 空白页
 */
public class FragmentEmpty extends BaseFragment {

    /**
     * 创建FragmentEmpty实例
     */
    public static FragmentEmpty newInstance() {
        return new FragmentEmpty();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_empty;
    }
}
