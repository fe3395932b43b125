/*
 * Same pay screen and flow as PayDemoActivity, with only the channel name that is shown and passed
 * to the payment call changed.
 */
package cn.com.garrania.www.pay.yinlian;

import cn.com.garrania.www.pay.zhifubao.PayDemoActivity;

/**
 * 银联支付
 */
public class JARActivity extends PayDemoActivity {
    @Override
    protected String channelName() {
        return "银联";
    }
}
