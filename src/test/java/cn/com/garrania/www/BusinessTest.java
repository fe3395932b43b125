/*
 * Drives the online business screens after signing in: a recharge that goes through a payment
 * channel, a payment into a meter from the account balance, and valve control. Each test waits on
 * asynchronous replies by running the main looper through Host. Billing's static answer decides
 * whether the payment screen's check finds the order paid. Because one test switches it to paid,
 * unpaidAgain puts it back after every test.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.garrania.www.acty.mainfunction.FamenControlActy;
import cn.com.garrania.www.acty.mainfunction.JiaoFeiActy;
import cn.com.garrania.www.acty.mainfunction.JiaofeiComfirmActy;
import cn.com.garrania.www.acty.mainfunction.RechargeActy;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.pay.weixin.PayActivity;
import standin.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
    @Before
    public void setUp() {
        Host.giveRunningTask();
    }

    @After
    public void unpaidAgain() {
        Billing.answerPaid(false);
    }

    @Test
    public void rechargeOrdersThroughTheChosenChannelWhichAnswersUnpaid() throws Exception {
        Activity main = Host.signIn("13800000007", "123456");
        main.findViewById(R.id.btn_yewu).performClick();
        Activity business = Host.follow(main);
        business.findViewById(R.id.ya_bn_recharge).performClick();
        // The recharge screen is built from the started intent, so it receives whatever extras the
        // business screen set.
        Intent toRecharge = shadowOf(business).getNextStartedActivity();
        ActivityController<RechargeActy> controller = Robolectric.buildActivity(RechargeActy.class, toRecharge).setup();
        RechargeActy recharge = controller.get();
        // The name field is prefilled from the signed-in account.
        assertEquals("wujiu", Host.text(recharge, R.id.ra_et_name));

        recharge.findViewById(R.id.weixin).performClick();
        // Choosing a channel shows its check mark and hides the other channel's.
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.weixinChecked).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.zhifubaoChecked).getVisibility());
        Host.type(recharge, R.id.ra_et_recharge, "50");
        recharge.findViewById(R.id.rna_bn_regist).performClick();
        // Clearing the field right after the click shows the amount was taken at click time: the
        // order still carries 50.00.
        Host.type(recharge, R.id.ra_et_recharge, "");
        Host.await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent toPay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertTrue(toPay.getStringExtra("title").startsWith("R"));
        // The amount goes out with two decimals, so 50 becomes 50.00.
        assertEquals("50.00", toPay.getStringExtra("price"));

        // Paused while paying; resuming it after a paid order is what makes it finish.
        controller.pause();
        PayActivity pay = Host.start(PayActivity.class, toPay);
        assertEquals("微信", Host.text(pay, R.id.pay_tv_channel));
        assertEquals(toPay.getStringExtra("title"), Host.text(pay, R.id.pay_tv_order));
        pay.findViewById(R.id.pay_iv_submit).performClick();
        // An unpaid answer leaves the pay screen open, with the failure label and an alert saying
        // the order is unpaid.
        assertEquals("支付失败", Host.text(pay, R.id.pay_tv_result));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("未支付"));
        assertFalse(pay.isFinishing());

        Billing.answerPaid(true);
        pay.findViewById(R.id.pay_iv_submit).performClick();
        assertTrue(pay.isFinishing());
        controller.resume();
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void rechargeAmountMustBeANumberNotBelowZero() {
        RechargeActy recharge = Host.start(RechargeActy.class);
        // Empty, non-numeric and negative amounts all get the same dialog, and no payment screen
        // starts.
        for (String amount : new String[]{"", "abc", "-5"}) {
            Host.type(recharge, R.id.ra_et_recharge, amount);
            recharge.findViewById(R.id.rna_bn_regist).performClick();
            assertEquals("请输入正确的充值数额", Host.lastDialogText());
        }
        assertEquals(null, shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void paymentChecksThenPaysFromTheBalanceIntoTheMeter() throws Exception {
        Host.signIn("13800000002", "123456");
        // A meter the server does not know is added to the saved profile and written back before
        // the pay screen is created.
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        UserBean bean = new UserBean(user);
        bean.getMeters().add(new ItemGas("别人家", "20160000000091", "别人", "0", "0"));
        bean.toSaveXML(user);
        ActivityController<JiaoFeiActy> created = Host.create(JiaoFeiActy.class);
        JiaoFeiActy pay = created.get();
        // Submitting before the screen is shown, when no reply can have arrived, gives the
        // slow-network dialog.
        pay.findViewById(R.id.jfa_iv_submit).performClick();
        assertEquals("网络连接较慢，请稍后再试", Host.lastDialogText());
        Host.show(created);
        Host.await(() -> Host.text(pay, R.id.jfa_tv_tip).equals("当期最大可购买40m³"));
        // 40 m³ at 2.50 per m³ means a balance of 100.00, which the later payment of 4 m³ brings
        // to 90.00.
        assertEquals("2.50元/m³", Host.text(pay, R.id.jfa_tv_needToPay));
        pay.findViewById(R.id.show_pop).performClick();
        Host.popupRow(pay, 2).performClick();
        // Picking the unknown meter gives a not-found dialog, and the selection stays on the first
        // meter. The latest dialog is passed so the wait holds for a new one.
        assertEquals("未找到该气表", Host.awaitDialog(ShadowDialog.getLatestDialog()));
        assertEquals("20160000000021", Host.text(pay, R.id.qbid));
        // A lone dot counts as not above zero, and 41 is one over the 40 m³ cap.
        String[][] checks = {{"", "请输入缴费量"}, {".", "您输入的缴费量必须大于0"}, {"41", "您输入的缴费量大于账户余额"}};
        for (String[] c : checks) {
            Host.type(pay, R.id.jfa_et_toPay, c[0]);
            pay.findViewById(R.id.jfa_iv_submit).performClick();
            assertEquals(c[1], Host.lastDialogText());
        }

        pay.findViewById(R.id.show_pop).performClick();
        Host.popupRow(pay, 1).performClick();
        // This meter is limited by money instead: 100.5 is over the 100.0 limit and is refused as
        // more than the account holds.
        Host.await(() -> Host.text(pay, R.id.jfa_tv_tip).equals("缴费限额100.0元"));
        Host.type(pay, R.id.jfa_et_toPay, "100.5");
        pay.findViewById(R.id.jfa_iv_submit).performClick();
        assertEquals("您输入的缴费金额大于账户金额", Host.lastDialogText());

        pay.findViewById(R.id.show_pop).performClick();
        Host.popupRow(pay, 0).performClick();
        Host.await(() -> Host.text(pay, R.id.jfa_tv_tip).equals("当期最大可购买40m³"));
        Host.type(pay, R.id.jfa_et_toPay, "4");
        pay.findViewById(R.id.jfa_iv_submit).performClick();
        JiaofeiComfirmActy confirm = (JiaofeiComfirmActy) Host.follow(pay);
        // The confirm screen carries the amount and meter chosen on the pay screen.
        assertEquals("4m³", Host.text(confirm, R.id.jca_et_toPay));
        assertEquals("20160000000021", Host.text(confirm, R.id.jca_tv_MeterNum));
        confirm.findViewById(R.id.jca_iv_submit).performClick();
        assertEquals("缴费成功", Host.awaitDialog(null));

        JiaoFeiActy after = Host.start(JiaoFeiActy.class);
        // 100.00 − 4 × 2.50 = 90.00.
        Host.await(() -> Host.text(after, R.id.jfa_tv_amountLeft).equals("90.00元"));
        Activity main = Host.start(cn.com.garrania.www.acty.index.MainActy.class);
        Host.await(() -> Host.text(main, R.id.bnye).equals("12.00"));
    }

    @Test
    public void valveControlSetsTheStateAndTheLabelFollows() throws Exception {
        Host.signIn("13800000003", "123456");
        FamenControlActy valve = Host.start(FamenControlActy.class);
        // The valve starts open for this account.
        Host.await(() -> Host.text(valve, R.id.fca_tv_state).equals("开启"));
        assertEquals("王五", Host.text(valve, R.id.fca_tv_userName));
        // Choosing close only selects it; the submit button is what sends the command.
        valve.findViewById(R.id.close_layout).performClick();
        valve.findViewById(R.id.fca_iv_submit).performClick();
        assertEquals("阀门已关闭", Host.awaitDialog(null));
        assertEquals("关闭", Host.text(valve, R.id.fca_tv_state));

        FamenControlActy again = Host.start(FamenControlActy.class);
        // A fresh screen reads the closed state back.
        Host.await(() -> Host.text(again, R.id.fca_tv_state).equals("关闭"));

        // With an empty saved meter list, the valve screen still opens rather than finishing.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("Meters", "[]").commit();
        assertFalse(Host.start(FamenControlActy.class).isFinishing());
    }
}
