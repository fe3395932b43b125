/*
 * Sets up a screen whose overridden init hooks are all empty: onCreate sets no layout and only
 * passes control to the inherited initAll.
 */
package cn.com.garrania.www.acty.user.operation;

import android.os.Bundle;

import cn.com.garrania.www.app.BaseActivity;

//连接智能燃气管家
public class ConnectGasMeter extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
