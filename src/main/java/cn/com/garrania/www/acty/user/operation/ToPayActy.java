/*
 * Shows the topay_acty layout and then calls the inherited initAll; every init hook it overrides
 * is empty, so the screen has no behaviour of its own.
 */
package cn.com.garrania.www.acty.user.operation;

import android.os.Bundle;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;

public class ToPayActy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topay_acty);
        initAll();
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {

    }
}
