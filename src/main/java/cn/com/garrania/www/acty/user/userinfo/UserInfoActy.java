/*
 * Shows the signed-in user's stored profile fields on a read-only screen and opens ChangePwdActy
 * from one button. onCreate sets the layout before initAll, because the view lookups in the init
 * methods must resolve against user_info_acty.
 */
package cn.com.garrania.www.acty.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.UserBean;

/**
 * 基本信息：显示登录用户保存的资料，可进入修改密码
 */
public class UserInfoActy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.uia_titleBar, "燃气管家");
        titleBar.setLeftBackground(R.mipmap.fanhui);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewData() {
        // Every field comes from a UserBean built over userSPF, and nothing is fetched here, so
        // the screen shows whatever that store holds when it opens.
        UserBean userBean = new UserBean(userSPF);
        ((TextView) findViewById(R.id.uia_tv_userName)).setText(userBean.getUsername());
        ((TextView) findViewById(R.id.uia_tv_realName)).setText(userBean.getUserRealName());
        ((TextView) findViewById(R.id.uia_tv_mobile)).setText(userBean.getMobile());
        ((TextView) findViewById(R.id.uia_tv_email)).setText(userBean.getEmail());
        ((TextView) findViewById(R.id.uia_tv_account)).setText(userBean.getAccountnumber());
        ((TextView) findViewById(R.id.uia_tv_score)).setText(userBean.getTotalscore());
    }

    @Override
    public void initEvent() {
        findViewById(R.id.uia_iv_changePwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; this override adds only the change-password case.
        super.onClick(v);
        if (v.getId() == R.id.uia_iv_changePwd) {
            startActivity(new Intent(this, ChangePwdActy.class));
        }
    }
}
