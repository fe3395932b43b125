/*
 * Robolectric tests of the meter screens for a signed-in user. They cover the QBManageActy list
 * with renaming and unbinding, binding another owner's meter with the SMS code sent to that owner,
 * choosing the default meter that MainActy then shows, and setting alarm values. A last test
 * covers the input checks on these screens. Each test signs in with its own phone number, so every
 * account starts with its own meters. Where a child screen returns to a parent, the parent is
 * built through an ActivityController, paused while the child runs and resumed after, and the test
 * then checks that the reloaded list shows the change.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.acty.mainfunction.SetDefaultMeterActy;
import cn.com.garrania.www.acty.mainfunction.yujing.YuJingActy;
import cn.com.garrania.www.acty.mainfunction.yujing.YujingSetActy;
import cn.com.garrania.www.acty.qbmanage.QBManageActy;
import cn.com.garrania.www.acty.qbmanage.QbBoundActy;
import cn.com.garrania.www.acty.qbmanage.QbNickNameActy;
import cn.com.garrania.www.entity.UserBean;

@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    @Before
    public void setUp() {
        Host.giveRunningTask();
    }

    /**
     * Reads the text of a TextView inside a row or a container view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's rows as its adapter makes them (the footer with the buttons comes last). */
    private static View[] rows(ListView list) {
        // Each row is made by the adapter with a null convert view, so it is a new view outside
        // the ListView. The count includes the footer, so two meters give three rows.
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    private static void ok() {
        // Confirms the latest dialog through its error_ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.error_ok).performClick();
    }

    @Test
    public void managementRenamesAndUnbindsMeters() throws Exception {
        Host.signIn("13800000006", "123456");
        QBManageActy manage = Host.start(QBManageActy.class);
        ListView list = (ListView) manage.findViewById(R.id.qb_listview);
        // Three rows here means two meters plus the footer.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View[] rows = rows(list);
        assertEquals("20160000000061", text(rows[0], R.id.qbid));
        assertEquals("二楼", text(rows[1], R.id.qb_nickname));

        // Outside management mode, this click on the second row opens the rename screen for that
        // row's meter, 20160000000062.
        rows[1].findViewById(R.id.check_click).performClick();
        Intent toName = shadowOf(manage).getNextStartedActivity();
        assertEquals("20160000000062", toName.getStringExtra("MeterNum"));
        QbNickNameActy name = Host.start(QbNickNameActy.class, toName);
        Host.type(name, R.id.nickname, "书房");
        name.findViewById(R.id.confirm).performClick();
        assertEquals("昵称修改成功", Host.awaitDialog(null));
        ok();
        assertTrue(name.isFinishing());

        // The title's right button puts the list into management mode, and the footer's buttons
        // then show.
        titleRight(manage).performClick();
        View footer = rows[2];
        assertEquals(View.VISIBLE, footer.findViewById(R.id.show_btn_manage).getVisibility());
        // In management mode, the second row shows its right-hand layout and the first row does
        // not.
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.right_layout).getVisibility());
        assertEquals(View.GONE, rows[0].findViewById(R.id.right_layout).getVisibility());
        // Binding position 0 into the second row's view must hide that layout again, so a reused
        // view keeps no state from another row. Binding position 1 back restores it before it is
        // clicked.
        View reused = list.getAdapter().getView(0, rows[1], list);
        assertEquals(View.GONE, reused.findViewById(R.id.right_layout).getVisibility());
        list.getAdapter().getView(1, rows[1], list);
        // In management mode, the same click marks the row as checked instead of opening the
        // rename screen.
        rows[1].findViewById(R.id.check_click).performClick();
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.check).getVisibility());
        footer.findViewById(R.id.img_jcbd).performClick();
        Host.await(() -> ShadowToast.showedToast("解绑成功"));
        // Unbinding the checked meter leaves one meter plus the footer, so the count drops from 3
        // to 2, and the saved user has one meter.
        Host.await(() -> list.getAdapter().getCount() == 2);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(1, new UserBean(prefs).getMeters().size());
        // Clearing the meters and saving through toSaveXML must read back as an empty list, not as
        // the previous meters.
        UserBean withoutMeters = new UserBean(prefs);
        withoutMeters.getMeters().clear();
        withoutMeters.toSaveXML(prefs);
        assertEquals(0, new UserBean(prefs).getMeters().size());
    }

    private static View titleRight(Activity screen) {
        return screen.findViewById(R.id.im_tv_right);
    }

    @Test
    public void bindingAnotherOwnersMeterThroughTheOwnersCode() throws Exception {
        Host.signIn("13800000011", "123456");
        ActivityController<QBManageActy> controller = Robolectric.buildActivity(QBManageActy.class).setup();
        QBManageActy manage = controller.get();
        ListView list = (ListView) manage.findViewById(R.id.qb_listview);
        // This account has one meter, so two rows: the meter and the footer. The footer's bind
        // button at index 1 opens QbBoundActy.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        rows(list)[1].findViewById(R.id.img_bd).performClick();
        // The list screen is paused while the bind screen runs, so resuming it later makes the
        // list reload, which the last step checks.
        controller.pause();
        QbBoundActy bound = (QbBoundActy) Host.follow(manage);

        Host.type(bound, R.id.rqid, "20160000000091");
        bound.findViewById(R.id.tj_qbid).performClick();
        // Submitting the meter number fills in the owner's name and address.
        Host.await(() -> Host.text(bound, R.id.name).equals("刘二"));
        assertEquals("建设路7号", Host.text(bound, R.id.qb_address));
        bound.findViewById(R.id.get_yzm).performClick();
        Host.await(() -> ShadowToast.showedToast("验证码发送成功！"));
        assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
        // The code sent to the owner's phone, not the signed-in user's phone, is fetched and typed
        // in.
        Host.type(bound, R.id.yzm, Host.smsCode("13900000002"));
        bound.findViewById(R.id.confirm).performClick();
        assertEquals("绑定燃气表成功", Host.awaitDialog(null));
        ok();
        assertTrue(bound.isFinishing());

        controller.resume();
        // After resume the list has three rows: the old meter, the new meter second, and the
        // footer.
        Host.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("20160000000091", text(rows(list)[1], R.id.qbid));
    }

    @Test
    public void theDefaultMeterChosenHereIsTheOneMainShows() throws Exception {
        Host.signIn("13800000010", "123456");
        SetDefaultMeterActy choose = Host.start(SetDefaultMeterActy.class);
        // This account has two meters, so the second view shows and the third is hidden. The first
        // meter starts out selected.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.sdma_view2).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.sdma_view3).getVisibility());
        View first = choose.findViewById(R.id.sdma_view1), second = choose.findViewById(R.id.sdma_view2);
        assertEquals("20160000000121", text(first, R.id.sdmi_tv_meterNum1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.sdmi_ll_selected).getVisibility());

        // Only one meter is selected at a time: clicking the second moves the mark away from the
        // first.
        second.performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.sdmi_ll_selected).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.sdmi_ll_selected).getVisibility());
        choose.findViewById(R.id.sddma_bn_setDefaultMeter).performClick();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The meter saved at index 1 must come back with IsDefault "1".
        Host.await(() -> new UserBean(prefs).getMeters().get(1).getIsDefault().equals("1"));
        boolean told = false;
        // More than one dialog may have been shown, so all shown dialogs are searched for the
        // success title instead of only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(R.id.de_title);
            told |= title != null && title.getText().toString().equals("设置默认气表成功！");
        }
        assertTrue(told);

        MainActy main = Host.start(MainActy.class);
        // MainActy must show the new default meter's balance, 90.00.
        Host.await(() -> Host.text(main, R.id.bnye).equals("90.00"));
    }

    @Test
    public void alarmValuesAreListedAndSet() throws Exception {
        Host.signIn("13800000010", "123456");
        ActivityController<YuJingActy> controller = Robolectric.buildActivity(YuJingActy.class).setup();
        YuJingActy alarms = controller.get();
        View second = alarms.findViewById(R.id.yja_ll2);
        // The first alarm is a volume in m³ and the second an amount in 元. This account has no
        // third row.
        Host.await(() -> text(second, R.id.si_tv_meterSetNum1).equals("20.00元"));
        assertEquals("10.00m³", text(alarms.findViewById(R.id.yja_ll1), R.id.si_tv_meterSetNum1));
        assertEquals(View.GONE, alarms.findViewById(R.id.yja_ll3).getVisibility());

        second.performClick();
        // The list screen is paused while the set screen runs, so resuming it reloads the values.
        controller.pause();
        YujingSetActy set = (YujingSetActy) Host.follow(alarms);
        // The hint asks for an amount because the clicked row is the amount alarm.
        assertEquals("请输入预警金额", ((TextView) set.findViewById(R.id.ysa_et_name)).getHint().toString());
        Host.type(set, R.id.ysa_et_name, "35");
        set.findViewById(R.id.ysa_iv_comfirm).performClick();
        Host.awaitDialog(null);
        ok();
        assertTrue(set.isFinishing());
        controller.resume();
        // The typed 35 reads back with two decimals as "35.00元".
        Host.await(() -> text(second, R.id.si_tv_meterSetNum1).equals("35.00元"));
    }

    @Test
    public void theChecksOfBindingNicknameAlarmAndUnbinding() throws Exception {
        // The checks run in order: an empty number, a 13-digit number one short of the 14 needed,
        // confirm before any number is submitted, then confirm before any code is fetched.
        Host.signIn("13800000011", "123456");
        QbBoundActy bound = Host.start(QbBoundActy.class);
        bound.findViewById(R.id.tj_qbid).performClick();
        assertEquals("请输入燃气表号", Host.lastDialogText());
        Host.type(bound, R.id.rqid, "2016000000009");
        bound.findViewById(R.id.tj_qbid).performClick();
        assertEquals("请输入14位燃气表号", Host.lastDialogText());
        bound.findViewById(R.id.confirm).performClick();
        assertEquals("请先提交燃气表号", Host.lastDialogText());
        Host.type(bound, R.id.rqid, "20160000000092");
        bound.findViewById(R.id.tj_qbid).performClick();
        Host.await(() -> Host.text(bound, R.id.name).equals("何三"));
        bound.findViewById(R.id.confirm).performClick();
        assertEquals("请先获取验证码", Host.lastDialogText());
        // The code held before the request is kept, so the wait below can tell that a new code was
        // sent.
        String before = Host.smsCode("13900000003");
        Host.type(bound, R.id.rqid, "20160000000091");
        bound.findViewById(R.id.get_yzm).performClick();
        Host.await(() -> !Host.smsCode("13900000003").equals(before));
        String code = Host.smsCode("13900000003");
        // A code that surely differs from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        Host.type(bound, R.id.yzm, code.equals("000000") ? "111111" : "000000");
        bound.findViewById(R.id.confirm).performClick();
        assertEquals("验证码错误", Host.lastDialogText());
        Host.type(bound, R.id.yzm, code);
        // The field holds 20160000000091 while 20160000000092 was the number submitted, and with
        // the right code confirm reports that the numbers don't match.
        Host.type(bound, R.id.rqid, "20160000000091");
        bound.findViewById(R.id.confirm).performClick();
        assertEquals("与所验证的气表号不符，请重新获取验证码!", Host.lastDialogText());

        Intent named = new Intent(RuntimeEnvironment.getApplication(), QbNickNameActy.class).putExtra("MeterNum", "20160000000131");
        QbNickNameActy name = Host.start(QbNickNameActy.class, named);
        // An empty nickname is reported by a toast, not a dialog.
        name.findViewById(R.id.confirm).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        YujingSetActy set = Host.start(YujingSetActy.class);
        // An empty alarm value gets a toast and leaves the set screen open.
        set.findViewById(R.id.ysa_iv_comfirm).performClick();
        assertEquals("请输入预警值", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        // The title button is pressed once while the screen is only created, then again after its
        // list has loaded. With no row checked, the unbind button then asks the user to pick a
        // meter.
        ActivityController<QBManageActy> created = Host.create(QBManageActy.class);
        QBManageActy manage = created.get();
        titleRight(manage).performClick();
        Host.show(created);
        ListView list = (ListView) manage.findViewById(R.id.qb_listview);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        titleRight(manage).performClick();
        rows(list)[1].findViewById(R.id.img_jcbd).performClick();
        assertEquals("请选择要解除绑定的气表", Host.lastDialogText());
    }
}
