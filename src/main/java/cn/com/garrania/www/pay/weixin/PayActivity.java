/*
 * Reuses PayDemoActivity's pay screen and flow, changing only the channel name it shows and pays
 * with.
 */
package cn.com.garrania.www.pay.weixin;

import cn.com.garrania.www.pay.zhifubao.PayDemoActivity;

/**
 * 微信支付
 */
public class PayActivity extends PayDemoActivity {
    @Override
    protected String channelName() {
        return "微信";
    }
}
