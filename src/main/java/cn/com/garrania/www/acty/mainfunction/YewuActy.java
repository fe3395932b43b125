/*
 * Offers three image buttons that open RechargeActy, JiaoFeiActy and FamenControlActy, plus a
 * title-bar icon wired to this activity's click handler. initView looks up and sizes the buttons,
 * initEvent binds them, and onClick maps each id to an Intent or to finish.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;

public class YewuActy extends BaseActivity {

    // View控件
    private ImageView ya_bn_recharge;
    private ImageView ya_bn_pay;
    private ImageView ya_bn_famen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yewu_acty);

        initAll();
    }

    /**
     * 如果继承此方法，必须调用super.onClick(v);
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A click on a view with id im_iv_left closes this page; initView gives the title
            // bar's left icon this activity as its listener.
            case R.id.im_iv_left:
                finish();
                break;
            case R.id.ya_bn_recharge:
                startActivity(new Intent(context, RechargeActy.class));
                break;
            case R.id.ya_bn_pay:
                startActivity(new Intent(context, JiaoFeiActy.class));
                break;
            case R.id.ya_bn_famen:
                startActivity(new Intent(context, FamenControlActy.class));
                break;
        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.ya_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        titleBar.leftIV.setOnClickListener(this);
        // 控件初始化
        ya_bn_recharge = (ImageView) findViewById(R.id.ya_bn_recharge);
        ya_bn_pay = (ImageView) findViewById(R.id.ya_bn_pay);
        ya_bn_famen = (ImageView) findViewById(R.id.ya_bn_famen);
        width = windowWidth - 20;
        // Keeps each button at a 602:96 ratio: with windowWidth 1080, width is 1060 and height is
        // (int) 169.04 = 169. This assigns the width and height fields inherited from
        // BaseActivity.
        height = (int) (width / 602f * 96);

        ya_bn_recharge.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        ya_bn_pay.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        ya_bn_famen.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initEvent() {
        ya_bn_pay.setOnClickListener(this);
        ya_bn_famen.setOnClickListener(this);
        ya_bn_recharge.setOnClickListener(this);
    }
}
