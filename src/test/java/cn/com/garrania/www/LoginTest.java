/*
 * Robolectric tests of LoginActy. A good sign-in stores the user id and leads to MainActy showing
 * the default meter's figures. A wrong password shows the service's own message, and bad input is
 * rejected before any request is made. Closing the screen must end the threads its requests
 * started. setUp builds a fresh LoginActy for every test, so no state carries over between tests.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.com.garrania.www.acty.index.LoginActy;
import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.myVolleyUtils.VolleyCom;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActy login;

    @Before
    public void setUp() {
        Host.giveRunningTask();
        login = Host.start(LoginActy.class);
    }

    @Test
    public void signInSavesTheUserAndMainShowsTheDefaultMetersFigures() throws Exception {
        Host.type(login, R.id.la_et_phoneNum, "13800000001");
        Host.type(login, R.id.la_et_password, "123456");
        login.findViewById(R.id.la_bn_login).performClick();
        // The sign-in counts as done once the screen finishes; by then the user id must be in the
        // "user" preferences.
        Host.await(login::isFinishing);
        assertEquals("U1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", ""));

        MainActy main = (MainActy) Host.follow(login);
        // "- -" is the placeholder in the balance field, so a change in that field means the meter
        // figures have arrived.
        Host.await(() -> !Host.text(main, R.id.zhye).equals("- -"));
        assertEquals("zhangsan", Host.text(main, R.id.user_name));
        assertEquals("500.00元", Host.text(main, R.id.zhye));
        assertEquals("35.50", Host.text(main, R.id.bnye));
        assertEquals("4.00", Host.text(main, R.id.yql));
        assertEquals("2026", Host.text(main, R.id.year));
        assertEquals("正常", Host.text(main, R.id.dqzt));
        // The user's avatar must end up as a local file kept under its URL.
        Host.await(() -> VolleyCom.isFileExist("https://www.gas-service.example/UserIcon/avatar1001.png"));
        // No log line may contain the phone number and password joined by "|".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("13800000001|123456"));
        }
    }

    @Test
    public void aClosedScreenStopsTheThreadsOfItsRequests() throws Exception {
        // Thread count taken before a second LoginActy is built and torn down. After destroy, the
        // count must come back to this value.
        int open = Host.requestThreads();
        Robolectric.buildActivity(LoginActy.class, login.getIntent()).setup().pause().stop().destroy();
        Host.await(() -> Host.requestThreads() == open);
    }

    @Test
    public void aWrongPasswordShowsTheServicesMessage() throws Exception {
        Host.type(login, R.id.la_et_phoneNum, "13800000001");
        Host.type(login, R.id.la_et_password, "654321");
        login.findViewById(R.id.la_bn_login).performClick();
        // The dialog shows the text the service returned for the bad password, and no next screen
        // is started.
        assertEquals("密码错误", Host.awaitDialog(null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theInputChecksComeBeforeAnyRequest() {
        // A five-digit phone number fails the check. The phone field is cleared and the password
        // is kept, as the two assertions below show.
        Host.type(login, R.id.la_et_phoneNum, "12345");
        Host.type(login, R.id.la_et_password, "123456");
        login.findViewById(R.id.la_bn_login).performClick();
        assertEquals("请输入正确的手机号码", Host.lastDialogText());
        assertEquals("", Host.text(login, R.id.la_et_phoneNum));
        assertEquals("123456", Host.text(login, R.id.la_et_password));

        Host.type(login, R.id.la_et_phoneNum, "13800000001");
        Host.type(login, R.id.la_et_password, "");
        login.findViewById(R.id.la_bn_login).performClick();
        assertEquals("密码不能为空!", Host.lastDialogText());
        // After the empty-password check, the screen is still open and a dialog is showing.
        assertTrue(!login.isFinishing() && ShadowDialog.getLatestDialog() != null);
    }
}
