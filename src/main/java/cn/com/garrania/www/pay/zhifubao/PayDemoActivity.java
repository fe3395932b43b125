/*
 * Shows a recharge order taken from the starting intent and pays it when the submit view is
 * clicked. The order id comes from the title extra, the price from the price extra, and the amount
 * extra goes straight into its view. On submit, Billing.pay gets the channel name, order id and
 * price. A PAID result notifies RechargeActy and closes this screen; any other result shows a
 * failure text and a dialog naming the order.
 */
package cn.com.garrania.www.pay.zhifubao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.mainfunction.RechargeActy;
import cn.com.garrania.www.app.BaseActivity;
import standin.billing.Billing;

/**
 * 支付宝支付：显示充值订单，经支付渠道支付
 */
public class PayDemoActivity extends BaseActivity {
    private String orderId;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_acty);
        initAll();
    }

    /** 支付渠道名称 */
    protected String channelName() {
        // Subclasses override this to change channel. The same value labels the screen and is
        // passed to Billing.pay.
        return "支付宝";
    }

    @Override
    public void initView() {
        initTitleBar(R.id.pay_titleBar, "燃气管家");
        titleBar.setLeftBackground(R.mipmap.fanhui);
    }

    @Override
    public void initData() {
        // The order id travels in the extra named title. A missing price extra leaves null, which
        // the price view would show as "null元".
        orderId = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
    }

    @Override
    public void initViewData() {
        ((TextView) findViewById(R.id.pay_tv_channel)).setText(channelName());
        ((TextView) findViewById(R.id.pay_tv_order)).setText(orderId);
        ((TextView) findViewById(R.id.pay_tv_price)).setText(price + "元");
        ((TextView) findViewById(R.id.pay_tv_amount)).setText(getIntent().getStringExtra("amount"));
    }

    @Override
    public void initEvent() {
        findViewById(R.id.pay_iv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.pay_iv_submit) {
            // Calling equals on the constant sends a null result from Billing.pay down the failure
            // path instead of throwing.
            if (Billing.PAID.equals(Billing.pay(channelName(), orderId, price))) {
                // RechargeActy is told through its static isneedClose before this screen finishes.
                RechargeActy.isneedClose();
                finish();
            } else {
                ((TextView) findViewById(R.id.pay_tv_result)).setText("支付失败");
                toastMy.toDialog("支付未完成，订单" + orderId + "未支付");
            }
        }
    }
}
