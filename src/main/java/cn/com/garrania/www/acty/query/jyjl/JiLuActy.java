/*
 * Menu screen for the two kinds of transaction record. Its two image buttons are sized to the
 * window width and open either the recharge list (CzJiluActy) or the payment list
 * (JyJiluActivity). initView finds and sizes the buttons, and initEvent registers this activity as
 * their click listener, so onClick routes each tap by view id.
 */
package cn.com.garrania.www.acty.query.jyjl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;

/**
 * 交易记录
 *
 * */
public class JiLuActy extends BaseActivity {
    private ImageView btn_czjl, btn_jfjl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoyijl_acty);

        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.jyjl_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiLuActy.this.myCloseActivity();
            }
        });
        btn_czjl = (ImageView) findViewById(R.id.btn_czjl);
        btn_jfjl = (ImageView) findViewById(R.id.btn_jfjl);

        // Scale the buttons to the window width, keeping the 602x96 image ratio
        int width = windowWidth - 30;
        // For example, a windowWidth of 1080 gives a width of 1050 and a height of 1050 / 602 * 96
        // ≈ 167.4, truncated to 167.
        int height = (int) (width / 602f * 96f);
        btn_czjl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        btn_jfjl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        // Passing this compiles because BaseActivity is a View.OnClickListener; both buttons end
        // up in the onClick below.
        btn_czjl.setOnClickListener(this);
        btn_jfjl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The super call runs first so BaseActivity still handles its own clicks; ids not in the
        // switch do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_czjl://充值记录
                Intent cz_intent = new Intent(this, CzJiluActy.class);
                startActivity(cz_intent);
                break;
            case R.id.btn_jfjl://缴费记录
                Intent jf_intent = new Intent(this, JyJiluActivity.class);
                startActivity(jf_intent);
                break;
        }
    }
}
