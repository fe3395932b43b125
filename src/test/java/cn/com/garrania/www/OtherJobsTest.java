/*
 * Robolectric tests of parts outside the main flows. After sign-in, the push client id is stored
 * and uploaded. An uncaught exception on a background thread leaves a crash record. RegistActy
 * checks its input, and SetMeterActy walks through choosing connected meters and then the default
 * one. BaseActivityGroup shows errors and closes itself, tested through the empty Group subclass.
 * A last test opens the remaining screens, InfoDlg and the query built by
 * MyVolleyTools.initParmas. setUp keeps the application context that the tests read preferences
 * and intents from.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.igexin.sdk.PushManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.garrania.www.acty.index.LoginActy;
import cn.com.garrania.www.acty.user.operation.ConnectGasMeter;
import cn.com.garrania.www.acty.user.operation.ToPayActy;
import cn.com.garrania.www.acty.user.regist.RegistActy;
import cn.com.garrania.www.acty.user.regist.SetMeterActy;
import cn.com.garrania.www.app.BaseActivityGroup;
import cn.com.garrania.www.app.UpLoadCidService;
import cn.com.garrania.www.dialog.InfoDlg;
import cn.com.garrania.www.myVolleyUtils.MyVolleyTools;
import cn.com.garrania.www.myviews.SetMeterView;
import cn.com.garrania.www.util.ContentData;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    private Application app;

    @Before
    public void setUp() {
        Host.giveRunningTask();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void thePushClientIdIsStoredAndUploadedForTheUser() throws Exception {
        Host.signIn("13800000007", "123456");
        // After sign-in, the push client id must also sit under "cid" in the "user" preferences.
        String cid = PushManager.getInstance().getClientid(app);
        assertEquals(cid, app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("cid", ""));
        // Sign-in starts UpLoadCidService. Robolectric only records the start, so the test builds
        // the service and runs its start command itself.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UpLoadCidService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UpLoadCidService.class, upload).create().startCommand(0, 1);
        // Each upload becomes a line "userid|cid" in cids.txt, in the directory named by the
        // "stubs.run" system property.
        java.nio.file.Path kept = Paths.get(System.getProperty("stubs.run"), "cids.txt");
        Host.await(() -> {
            try {
                return Files.exists(kept) && Files.readAllLines(kept, StandardCharsets.UTF_8).contains("U1007|" + cid);
            } catch (java.io.IOException e) {
                // The await lambda can't throw a checked exception, so the IOException is wrapped
                // in an unchecked one.
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    @Test
    public void anUncaughtExceptionOfABackgroundThreadIsRecordedAndTheAppGoesOn() throws Exception {
        // The default handler is saved here and put back in finally, so a handler installed while
        // the screen starts does not carry over into later tests in the same JVM.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            LoginActy login = Host.start(LoginActy.class);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("meter read failed");
            });
            worker.start();
            worker.join();
            // crash.txt lies in the parent directory of BASE_PICS.
            File record = new File(new File(ContentData.BASE_PICS).getParentFile(), "crash.txt");
            String text = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("IllegalStateException: meter read failed"));
            // The screen stays open: the exception in the worker thread does not end it.
            assertFalse(login.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void registActyChecksPhonePasswordAndRepeat() {
        RegistActy regist = Host.start(RegistActy.class);
        // Each row gives the phone, password, repeat and expected toast: a 7-digit phone, a
        // 3-character password, then a repeat that differs.
        String[][] cases = {
                {"1380000", "abc123", "abc123", "请输入正确的手机号"},
                {"13800000099", "abc", "abc", "请输入正确的密码"},
                {"13800000099", "abc123", "abc124", "两次输入密码不同，请重新输入"},
        };
        for (String[] c : cases) {
            Host.type(regist, R.id.rpp_et_phone, c[0]);
            Host.type(regist, R.id.rpp_et_psdNum, c[1]);
            Host.type(regist, R.id.rpp_et_psdNumComfirm, c[2]);
            regist.findViewById(R.id.rpp_bn_submit).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Asking for a code with the phone number "123" clears the phone field.
        Host.type(regist, R.id.rpp_et_phone, "123");
        regist.findViewById(R.id.rpp_tv_getYZM).performClick();
        assertEquals("", Host.text(regist, R.id.rpp_et_phone));
    }

    @Test
    public void setMeterActyChoosesTheConnectedMetersThenTheDefault() throws Exception {
        // Three meters in JSON, so views 1 to 3 show and the fourth is hidden.
        Intent intent = new Intent(app, SetMeterActy.class).putExtra("Meters",
                "[{\"UserAddr\":\"人民路100号\",\"MeterNO\":\"20160000000081\"},"
                        + "{\"UserAddr\":\"人民路100号仓库\",\"MeterNO\":\"20160000000082\"},"
                        + "{\"UserAddr\":\"人民路100号车库\",\"MeterNO\":\"20160000000083\"}]");
        SetMeterActy choose = Host.start(SetMeterActy.class, intent);
        SetMeterView first = (SetMeterView) choose.findViewById(R.id.sa_meter1);
        SetMeterView second = (SetMeterView) choose.findViewById(R.id.sa_meter2);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.sa_meter3).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.sa_meter4).getVisibility());

        // With no meter checked, connecting asks the user to check one first.
        choose.findViewById(R.id.sa_bn_setConnectMeter).performClick();
        assertEquals("请选中关联气表", Host.lastDialogText());
        first.findViewById(R.id.setmeter_layout).performClick();
        second.findViewById(R.id.setmeter_layout).performClick();
        // Connecting the first two hides the unchecked third and clears the checks, so the default
        // can then be picked from the remaining two.
        choose.findViewById(R.id.sa_bn_setConnectMeter).performClick();
        assertEquals(View.GONE, choose.findViewById(R.id.sa_meter3).getVisibility());
        assertFalse(((CheckBox) first.findViewById(R.id.sa_check)).isChecked());
        choose.findViewById(R.id.sa_bn_setDefaultMeter).performClick();
        assertEquals("请选择默认气表", Host.lastDialogText());
        second.findViewById(R.id.setmeter_layout).performClick();
        choose.findViewById(R.id.sa_bn_setDefaultMeter).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        // The default meter comes first and the other connected meter after it, joined by '#': 82
        // then 81.
        assertEquals("20160000000082#20160000000081", next.getStringExtra("meterNumParam"));

        // On a fresh screen with only the second meter connected, the first is hidden and the
        // default button is shown.
        SetMeterActy secondOnly = Host.start(SetMeterActy.class, intent);
        secondOnly.findViewById(R.id.sa_meter2).findViewById(R.id.setmeter_layout).performClick();
        secondOnly.findViewById(R.id.sa_bn_setConnectMeter).performClick();
        assertEquals(View.GONE, secondOnly.findViewById(R.id.sa_meter1).getVisibility());
        assertEquals(View.VISIBLE, secondOnly.findViewById(R.id.sa_bn_setDefaultMeter).getVisibility());
    }

    /**
     * Gives BaseActivityGroup empty init hooks, so the group can be built and tested as a plain
     * activity.
     */
    public static class Group extends BaseActivityGroup {
        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initViewData() {
        }

        @Override
        public void initEvent() {
        }
    }

    @Test
    public void aGroupShowsItsErrorsAndClosesItselfNotTheNewestOne() throws Exception {
        ActivityController<Group> older = Robolectric.buildActivity(Group.class).setup();
        // Counted after the older group is set up and before the newer one. Once the older group
        // is destroyed, the count must return to this value.
        int open = Host.requestThreads();
        Group newer = Robolectric.buildActivity(Group.class).setup().get();
        older.get().toshowError("请稍后");
        // The error dialog belongs to the group that raised it, not to the newest one.
        assertSame(older.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Closing acts on this group alone; the newer group stays open.
        older.get().myCloseActivity();
        assertTrue(older.get().isFinishing());
        assertFalse(newer.isFinishing());
        older.pause().stop().destroy();
        Host.await(() -> Host.requestThreads() == open);
    }

    @Test
    public void theOtherUnopenedPartsOpenAndWork() {
        assertNotNull(Host.start(ToPayActy.class).findViewById(android.R.id.content));
        assertFalse(Host.start(ConnectGasMeter.class).isFinishing());
        // InfoDlg's default button texts are checked, and GetTitle must return the de_msg view
        // itself.
        InfoDlg dialog = new InfoDlg(Host.start(LoginActy.class), R.style.dialog);
        dialog.show();
        assertEquals("删除", dialog.GetDelBtn().getText().toString());
        assertEquals("取消", dialog.GetCancelBtn().getText().toString());
        assertTrue(dialog.GetTitle() == dialog.findViewById(R.id.de_msg));

        // LinkedHashMap keeps insertion order, so the query order is fixed. Values are
        // form-encoded: "&" becomes %26, a space becomes +, and "=" becomes %3D.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userid", "U1001");
        params.put("page", "2");
        params.put("title", "a&b c=d");
        assertEquals("https://www.gas-portal.example/APP/InfoList?userid=U1001&page=2&title=a%26b+c%3Dd",
                MyVolleyTools.initParmas("https://www.gas-portal.example/APP/InfoList", params));
    }
}
