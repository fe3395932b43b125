/*
 * Shows three image buttons that open CZCheckMeterActy, CZJiaoFeiActy and CZFaMenControl. initView
 * looks up and sizes the buttons, initEvent binds them, and onClick maps each button id to its
 * Intent.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;

public class XianChangOperateActy extends BaseActivity {

    private ImageView xcoa_bn_chaobiao, xcoa_bn_pay, xcoa_bn_famen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xian_chang_operate_acty);

        initAll();
    }

    /**
     * 如果继承此方法，必须调用super.onClick(v);
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xcoa_bn_chaobiao:
                startActivity(new Intent(context, CZCheckMeterActy.class));
                break;
            case R.id.xcoa_bn_pay:
                startActivity(new Intent(context, CZJiaoFeiActy.class));
                break;
            case R.id.xcoa_bn_famen:
                startActivity(new Intent(context, CZFaMenControl.class));
                break;
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        initTitleBar(R.id.xcoa_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);

        xcoa_bn_chaobiao = (ImageView) findViewById(R.id.xcoa_bn_chaobiao);
        xcoa_bn_pay = (ImageView) findViewById(R.id.xcoa_bn_pay);
        xcoa_bn_famen = (ImageView) findViewById(R.id.xcoa_bn_famen);

        // No width or height is computed in this class, so the buttons take whatever values the
        // width and height fields inherited from BaseActivity hold at this point.
        xcoa_bn_chaobiao.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        xcoa_bn_pay.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        xcoa_bn_famen.setLayoutParams(new LinearLayout.LayoutParams(width, height));

    }

    /**
     * 载入数据
     */
    @Override
    public void initData() {
    }

    /**
     * 根据数据显示视图
     */
    @Override
    public void initViewData() {
    }

    /**
     * 控件绑定事件监听
     */
    @Override
    public void initEvent() {
        // All three buttons share this activity as their listener, so onClick tells them apart by
        // view id.
        xcoa_bn_chaobiao.setOnClickListener(this);
        xcoa_bn_pay.setOnClickListener(this);
        xcoa_bn_famen.setOnClickListener(this);
    }

}
