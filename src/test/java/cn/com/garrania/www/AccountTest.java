/*
 * Robolectric tests that walk the account screens from end to end: sign-in, sign-out and exit from
 * the main screen, registration with meter binding, password recovery, password change from the
 * profile screen, and the registration forms' validation messages. Each test drives real views by
 * typing and clicking, then reads the outcome from dialogs, toasts, started intents and the user
 * preferences store. requestCode fetches a fresh SMS code for the phone-entry screens.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.garrania.www.acty.index.LoginActy;
import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.acty.information.H5IndexActivity;
import cn.com.garrania.www.acty.user.ForgetPsdAcy;
import cn.com.garrania.www.acty.user.regist.RegistNameInfoActy;
import cn.com.garrania.www.acty.user.regist.RegistPhoneNumActy;
import cn.com.garrania.www.acty.user.regist.SetConnectMeterActy;
import cn.com.garrania.www.acty.user.userinfo.ChangePwdActy;
import cn.com.garrania.www.acty.user.userinfo.UserInfoActy;
import cn.com.garrania.www.entity.UserBean;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same user preferences file the app's screens write, read directly to check what sign-out
     * and registration stored.
     */
    private SharedPreferences user;

    @Before
    public void setUp() {
        Host.giveRunningTask();
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Asks the screen for a code (its button) and waits for the gateway's outbox and the toast. */
    private String requestCode(Activity screen, int button, String mobile) throws Exception {
        // The previous code is read first so that the final check proves this click produced a new
        // one, not a stale code left by an earlier request.
        String before = Host.smsCode(mobile);
        screen.findViewById(button).performClick();
        // The toast is awaited because the request finishes later. The next line then checks that
        // it is the latest toast, not just one shown at some point.
        Host.await(() -> ShadowToast.showedToast("验证码发送成功！"));
        assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
        String code = Host.smsCode(mobile);
        assertFalse(code.equals(before));
        return code;
    }

    @Test
    public void mainScreenSignedInWithoutDefaultMeterThenLogoutAndExit() throws Exception {
        MainActy main = (MainActy) Host.signIn("13800000005", "123456");
        // This account has no default meter: sign-in shows a dialog saying so, yet the main screen
        // still shows the user name and the logout view.
        assertEquals("暂无默认气表", Host.lastDialogText());
        assertEquals("sunqi", Host.text(main, R.id.user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());

        main.findViewById(R.id.logout).performClick();
        // Logout clears the stored userid and swaps the logout view for the login view; the
        // balance field falls back to its placeholder.
        assertEquals("", user.getString("userid", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        assertEquals("- -", Host.text(main, R.id.zhye));

        // A second screen is opened so the test can check that exit finishes every registered
        // activity, not just the main one.
        Activity other = Host.start(LoginActy.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and leaves the main screen open.
        // The second press, sent straight after, finishes both screens.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    /**
     * Full registration: the agreement link, the SMS code, consent, binding the two meters the
     * phone is offered, choosing a default, filling in the profile, and landing on the main screen
     * with the user saved.
     */
    @Test
    public void registerWithTheCompanysMetersThenSignIn() throws Exception {
        RegistPhoneNumActy phone = Host.start(RegistPhoneNumActy.class);
        // The restriction link opens H5IndexActivity with a url extra ending in the agreement
        // path.
        phone.findViewById(R.id.rpa_tv_restrict).performClick();
        Intent agreement = shadowOf(phone).getNextStartedActivity();
        assertEquals(H5IndexActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/APP/Agreement"));

        Host.type(phone, R.id.rpa_et_phone, "13900000001");
        Host.type(phone, R.id.rpa_et_yzm, requestCode(phone, R.id.rpa_tv_getYZM, "13900000001"));
        ((CheckBox) phone.findViewById(R.id.sa_check)).setChecked(true);
        phone.findViewById(R.id.rna_bn_regist).performClick();
        // A valid code with consent closes the phone screen and leads to the meter screen.
        assertTrue(phone.isFinishing());

        Activity meters = Host.follow(phone);
        LinearLayout rows = (LinearLayout) meters.findViewById(R.id.scma_ll_addMeter);
        // Exactly two meters are offered for this phone, one row each.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.setmeter_layout).performClick();
        rows.getChildAt(1).findViewById(R.id.setmeter_layout).performClick();
        meters.findViewById(R.id.sa_bn_setConnectMeter).performClick();
        // After both rows are bound, the second row is picked again before the default is set. The
        // profile screen then receives both meter numbers in meterNumParam, joined by #.
        rows.getChildAt(1).findViewById(R.id.setmeter_layout).performClick();
        meters.findViewById(R.id.sa_bn_setDefaultMeter).performClick();

        Activity info = Host.follow(meters);
        assertEquals("20160000000082#20160000000081", info.getIntent().getStringExtra("meterNumParam"));
        Host.type(info, R.id.rna_et_name, "陈一");
        Host.type(info, R.id.rna_et_userName, "chen|yi");
        Host.type(info, R.id.rna_et_email, "chenyi@example.com");
        Host.type(info, R.id.rna_et_psd, "abc123");
        Host.type(info, R.id.rna_et_psdComfirm, "abc123");
        info.findViewById(R.id.rna_bn_regist).performClick();
        // A | in the user name is refused with a dialog naming that character. The other fields
        // keep what was typed, so only the user name is typed again.
        assertEquals("姓名、用户名和密码不能含有字符|", Host.lastDialogText());
        Host.type(info, R.id.rna_et_userName, "chenyi");
        info.findViewById(R.id.rna_bn_regist).performClick();
        // Registration finishes later, so the test waits for the screen to finish before checking
        // that it started MainActy.
        Host.await(info::isFinishing);
        assertEquals(MainActy.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Read back from the user store, the bean holds the new user name and both meters, with
        // the ...82 meter first and marked IsDefault 1.
        UserBean bean = new UserBean(user);
        assertEquals("chenyi", bean.getUsername());
        assertEquals("20160000000082", bean.getMeters().get(0).getMeterNO());
        assertEquals("1", bean.getMeters().get(0).getIsDefault());
        assertEquals(2, bean.getMeters().size());

        // A fresh meter screen with nothing selected refuses to bind.
        Activity withoutMeters = Host.start(SetConnectMeterActy.class);
        withoutMeters.findViewById(R.id.sa_bn_setConnectMeter).performClick();
        assertEquals("请选择关联气表", Host.lastDialogText());
    }

    /**
     * Recovery: a code is sent to one phone and the phone field is then changed to another, so
     * submit must fail as a wrong code. Restoring the phone and code succeeds, and the new
     * password then signs in.
     */
    @Test
    public void forgotPasswordSetsANewOneThatSignsIn() throws Exception {
        ForgetPsdAcy forget = Host.start(ForgetPsdAcy.class);
        Host.type(forget, R.id.fpa_et_phoneNum, "13800000004");
        String code = requestCode(forget, R.id.fpa_tv_qbid, "13800000004");
        Host.type(forget, R.id.fpa_et_yzm, code);
        Host.type(forget, R.id.fpa_et_psd, "newpass1");
        Host.type(forget, R.id.fpa_et_psdComfirm, "newpass1");
        // The code was sent to the first number, so after the phone field changes, submit reports
        // a wrong code.
        Host.type(forget, R.id.fpa_et_phoneNum, "13800000005");
        forget.findViewById(R.id.jfa_iv_submit).performClick();
        assertEquals("验证码错误", Host.lastDialogText());
        Host.type(forget, R.id.fpa_et_phoneNum, "13800000004");
        Host.type(forget, R.id.fpa_et_yzm, code);
        forget.findViewById(R.id.jfa_iv_submit).performClick();
        // Success is reported in a dialog, awaited starting from the latest dialog because the
        // change finishes later.
        assertEquals("密码修改成功", Host.awaitDialog(ShadowDialog.getLatestDialog()));
        Activity main = Host.signIn("13800000004", "newpass1");
        assertEquals("zhaoliu", Host.text(main, R.id.user_name));
    }

    /**
     * The profile screen, reached from the main screen's basic-info button, shows the stored real
     * name and mobile. Changing the password there makes the old password fail and the new one
     * work.
     */
    @Test
    public void userInfoOpensChangePasswordWhichReplacesTheOldOne() throws Exception {
        Activity main = Host.signIn("13800000008", "123456");
        main.findViewById(R.id.btn_jibenxinxi).performClick();
        Activity info = Host.follow(main);
        assertTrue(info instanceof UserInfoActy);
        assertEquals("郑八", Host.text(info, R.id.uia_tv_realName));
        assertEquals("13800000008", Host.text(info, R.id.uia_tv_mobile));

        info.findViewById(R.id.uia_iv_changePwd).performClick();
        ChangePwdActy change = (ChangePwdActy) Host.follow(info);
        Host.type(change, R.id.old_pwd, "123456");
        Host.type(change, R.id.new_pwd, "654321");
        Host.type(change, R.id.re_pwd, "654321");
        change.findViewById(R.id.confirm).performClick();
        assertEquals("密码修改成功", Host.awaitDialog(null));

        // Signing in through LoginActy with the old password now ends in a wrong-password dialog,
        // while Host.signIn with the new password reaches a screen showing the user name.
        LoginActy login = Host.start(LoginActy.class);
        Host.type(login, R.id.la_et_phoneNum, "13800000008");
        Host.type(login, R.id.la_et_password, "123456");
        login.findViewById(R.id.la_bn_login).performClick();
        assertEquals("密码错误", Host.awaitDialog(null));
        assertEquals("zhengba", Host.text(Host.signIn("13800000008", "654321"), R.id.user_name));
    }

    /**
     * Registration's refusals in order: a wrong code, a phone other than the one the code went to,
     * missing consent, then each rule of the profile form.
     */
    @Test
    public void registrationChecksCodePhoneAgreementNameEmailAndPasswords() throws Exception {
        RegistPhoneNumActy phone = Host.start(RegistPhoneNumActy.class);
        Host.type(phone, R.id.rpa_et_phone, "13900000002");
        String code = requestCode(phone, R.id.rpa_tv_getYZM, "13900000002");
        // Picks between two fixed values so that the typed code always differs from the one sent.
        Host.type(phone, R.id.rpa_et_yzm, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.rna_bn_regist).performClick();
        assertEquals("验证码错误", Host.lastDialogText());
        // The right code on a different phone gets its own message, separate from a wrong code.
        Host.type(phone, R.id.rpa_et_phone, "13900000003");
        Host.type(phone, R.id.rpa_et_yzm, code);
        phone.findViewById(R.id.rna_bn_regist).performClick();
        assertEquals("手机号与验证码不匹配，请重试", Host.lastDialogText());
        Host.type(phone, R.id.rpa_et_phone, "13900000002");
        // With phone and code matching, only the unchecked consent stops registration, and the
        // screen stays open.
        phone.findViewById(R.id.rna_bn_regist).performClick();
        assertEquals("请阅读相关约束协议", Host.lastDialogText());
        assertFalse(phone.isFinishing());

        // The profile screen is started directly with a single meter in meterNumParam, skipping
        // the meter step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistNameInfoActy.class);
        RegistNameInfoActy info = Host.start(RegistNameInfoActy.class, intent.putExtra("meterNumParam", "20160000000091"));
        // Each row holds name, user name, email, password, confirmation and the expected dialog.
        // The rows fail in turn on an empty name, a one-character name, an empty user name, an
        // email ending in @, a five-character password and a mismatched confirmation. Rows with an
        // empty email fail on later checks, so an empty email is accepted.
        String[][] cases = {
                {"", "u", "", "abc123", "abc123", "请输入您的姓名"},
                {"刘", "u", "", "abc123", "abc123", "请输入您真实的姓名"},
                {"刘二", "", "", "abc123", "abc123", "请设置您的用户名"},
                {"刘二", "liuer", "liuer@", "abc123", "abc123", "邮箱输入错误，请重新输入"},
                {"刘二", "liuer", "", "abc12", "abc12", "密码长度应为6到16位"},
                {"刘二", "liuer", "", "abc123", "abc124", "两次输入的密码不一致"},
        };
        int[] fields = {R.id.rna_et_name, R.id.rna_et_userName, R.id.rna_et_email, R.id.rna_et_psd, R.id.rna_et_psdComfirm};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                Host.type(info, fields[i], c[i]);
            }
            info.findViewById(R.id.rna_bn_regist).performClick();
            assertEquals(c[5], Host.lastDialogText());
        }
        // No invalid row lets the profile screen finish.
        assertFalse(info.isFinishing());
    }
}
