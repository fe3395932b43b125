/*
 * Drives the app's Bluetooth meter screens under Robolectric against a GasMeter object: pairing
 * through the connect screen, then reading, paying and switching the valve over an RFCOMM socket.
 * The MeterSocket shadow wires every socket's streams to the GasMeter held in its static field,
 * and its broken flag makes writes fail. broadcast sends the adapter and bond intents the system
 * would send, then drains the main looper. Tests that use the meter sign in first and then call
 * pair(), which leaves the paired device in MyApplication's btDevice for the later screens.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import cn.com.garrania.www.acty.mainfunction.BlueToothConnectActy;
import cn.com.garrania.www.acty.mainfunction.CZCheckMeterActy;
import cn.com.garrania.www.acty.mainfunction.CZFaMenControl;
import cn.com.garrania.www.acty.mainfunction.CZJiaoFeiActy;
import cn.com.garrania.www.acty.mainfunction.CZJiaoFeiComfirmActy;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.dialog.LoadingDlg;
import standin.meter.GasMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothTest.MeterSocket.class)
public class BluetoothTest {
    /**
     * The meter on the far end of every socket. Its name() is what the found device advertises,
     * and its number 20160000000111 is what the reading and payment screens are expected to show.
     */
    private final GasMeter meter = new GasMeter("20160000000111");
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Robolectric's ActivityManager starts with no tasks, so one with the welcome screen on
        // top is installed before any screen is built.
        Host.giveRunningTask();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the adapter calls the screens make are not refused for lack of a
        // runtime permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting disabled lets pair() prove that the toggle is what turns the adapter on.
        shadowOf(adapter).setEnabled(false);
        // MeterSocket's fields are static and shared by every shadowed socket, so each test resets
        // them. Otherwise broken, which one test sets, would carry into whichever test runs next.
        MeterSocket.meter = meter;
        MeterSocket.broken = false;
    }

    /** The host's part of a device: the adapter's state and the meter found nearby, bonding. */
    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        // The state extra is always the adapter's current state, so after enabling,
        // ACTION_STATE_CHANGED reports the adapter as on. The device is null for adapter-wide
        // broadcasts.
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        app.sendBroadcast(intent);
        // Draining the main looper lets the screen's receivers handle the intent before the caller
        // asserts.
        Host.idle();
    }

    /** Pairs the meter through BlueToothConnectActy as a person does, and answers the screen. */
    private BlueToothConnectActy pair() throws Exception {
        BlueToothConnectActy screen = Host.start(BlueToothConnectActy.class);
        ((ToggleButton) screen.findViewById(R.id.btca_toggleBn)).setChecked(true);
        // The toggle enables the adapter at once, but the following assertion shows discovery only
        // starts after the screen handles the state-change broadcast.
        assertTrue(adapter.isEnabled());
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, null);
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(meter.name());
        // The device reports bonding, then no bond, before it is found. The list still ends with
        // one row, so the bond broadcast for a device not yet listed adds none.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, device);
        ListView list = (ListView) screen.findViewById(R.id.btca_lv_searched);
        assertEquals(1, list.getAdapter().getCount());
        // A null convert view makes the adapter build a fresh row, so the row is read without
        // laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(meter.name(), ((TextView) row.findViewById(R.id.bti_tv_deviceName)).getText().toString());

        // Clicking connect starts bonding and shows the pairing label. Only the later BOND_BONDED
        // broadcast turns it to the connected label and sets MyApplication's btDevice, which the
        // meter screens read afterwards.
        row.findViewById(R.id.bti_blueToothConnect).performClick();
        TextView state = (TextView) row.findViewById(R.id.bti_tv_connectState);
        assertEquals("正在配对...", state.getText().toString());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device);
        assertEquals("完成连接", state.getText().toString());
        assertEquals(meter.name(), MyApplication.getInstance().btDevice.getName());
        return screen;
    }

    /** The host's RFCOMM socket with the test's meter on its far end, whose streams stand in for the host's pipes. */
    @Implements(BluetoothSocket.class)
    public static class MeterSocket extends ShadowBluetoothSocket {
        /**
         * Static because Robolectric makes one shadow per socket instance and the tests never hold
         * them; setUp fills it.
         */
        static GasMeter meter;
        /** The link drops: nothing written reaches the meter. */
        static boolean broken;

        /**
         * Everything the app reads comes from the meter's outgoing stream.
         */
        @Implementation
        protected InputStream getInputStream() {
            return meter.toApp;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            // While broken, every write throws IOException; reads still come from the meter.
            return broken ? new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("link lost");
                }
            } : meter.fromApp;
        }
    }

    @Test
    public void pairingMakesTheMeterTheAppsDeviceAndSwitchingOffClosesTheSocket() throws Exception {
        Host.signIn("13800000009", "123456");
        BlueToothConnectActy screen = pair();
        ListView list = (ListView) screen.findViewById(R.id.btca_lv_searched);
        // The already bonded row is clicked again, then a second unbonded device is found. This
        // shows the list now holds two rows and that the new row goes to the pairing label.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bti_blueToothConnect).performClick();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("QB20160000000112");
        shadowOf(other).setBondState(BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, other);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.bti_blueToothConnect).performClick();
        assertEquals("正在配对...", ((TextView) row.findViewById(R.id.bti_tv_connectState)).getText().toString());

        // A second connect screen counts the device broadcast to it, then clears its found list
        // when it is paused and resumed.
        ActivityController<BlueToothConnectActy> again = Robolectric.buildActivity(BlueToothConnectActy.class).setup();
        ListView found = (ListView) again.get().findViewById(R.id.btca_lv_searched);
        broadcast(BluetoothDevice.ACTION_FOUND, other);
        assertEquals(1, found.getAdapter().getCount());
        again.pause().resume();
        assertEquals(0, found.getAdapter().getCount());

        // The well-known serial port profile UUID. Connecting by hand and storing the socket in
        // MyApplication gives the toggle-off handler a link to close.
        BluetoothSocket socket = MyApplication.getInstance().btDevice
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        MyApplication.getInstance().btSocket = socket;
        ((ToggleButton) screen.findViewById(R.id.btca_toggleBn)).setChecked(false);
        // Turning the toggle off disables the adapter, clears MyApplication's btSocket and leaves
        // the socket it held closed.
        assertFalse(adapter.isEnabled());
        assertNull(MyApplication.getInstance().btSocket);
        assertFalse(socket.isConnected());
    }

    @Test
    public void readingTheMeterShowsItsFigures() throws Exception {
        Host.signIn("13800000009", "123456");
        pair();
        CZCheckMeterActy read = Host.start(CZCheckMeterActy.class);
        // The reading comes back over the socket asynchronously, so the test runs the looper until
        // the meter number shows.
        Host.await(() -> Host.text(read, R.id.cma_tv_MeterNum).equals("20160000000111"));
        // The holder's name and the meter's nickname are filled along with the number.
        assertEquals("钱九", Host.text(read, R.id.cma_tv_Name));
        assertEquals("家里", Host.text(read, R.id.cma_tv_MeterNickName));
    }

    @Test
    public void payingIntoThePairedMeterChecksTheAmountThenGoesThroughTheMeter() throws Exception {
        Host.signIn("13800000009", "123456");
        pair();
        CZJiaoFeiActy pay = Host.start(CZJiaoFeiActy.class);
        // The cap follows from the balance: 300.00 at 2.50 per m³ is 120 m³. The same rate makes
        // the later 10 m³ cost 25.00.
        Host.await(() -> Host.text(pay, R.id.xcjf_tv_tip).equals("当期最大可购买120m³"));
        assertEquals("300.00元", Host.text(pay, R.id.xcjf_tv_accountLeft));
        // Empty, zero, and one above the 120 m³ cap are each refused with their own dialog before
        // any confirm screen starts.
        String[][] checks = {{"", "请输入缴费量"}, {"0", "您输入的缴费量必须大于0"}, {"121", "您输入的缴费量大于账户余额"}};
        for (String[] c : checks) {
            Host.type(pay, R.id.xcjf_et_meterToPay, c[0]);
            pay.findViewById(R.id.xcjf_iv_submit).performClick();
            assertEquals(c[1], Host.lastDialogText());
        }
        Host.type(pay, R.id.xcjf_et_meterToPay, "10");
        pay.findViewById(R.id.xcjf_iv_submit).performClick();
        // Follows the intent the pay screen started, so the confirm screen gets its extras.
        CZJiaoFeiComfirmActy confirm = (CZJiaoFeiComfirmActy) Host.follow(pay);
        assertEquals("20160000000111", Host.text(confirm, R.id.xcjfc_tv_meterNum));
        assertEquals("10.00m³", Host.text(confirm, R.id.xcjfc_tv_pay));

        // The payment goes out through the meter socket, and dismissing the success dialog
        // finishes the confirm screen.
        confirm.findViewById(R.id.xcjfc_iv_submit).performClick();
        assertEquals("缴费成功！", Host.awaitDialog(null));
        ShadowDialog.getLatestDialog().findViewById(R.id.error_ok).performClick();
        assertTrue(confirm.isFinishing());
        CZJiaoFeiActy after = Host.start(CZJiaoFeiActy.class);
        // A fresh pay screen shows the balance after paying: 300.00 − 10 × 2.50 = 275.00.
        Host.await(() -> Host.text(after, R.id.xcjf_tv_accountLeft).equals("275.00元"));
    }

    @Test
    public void valveOnSiteAfterAReadingGoesThroughTheMeterOnTheSameSocketAndTheStateFollows() throws Exception {
        Host.signIn("13800000009", "123456");
        pair();
        CZCheckMeterActy read = Host.start(CZCheckMeterActy.class);
        Host.await(() -> Host.text(read, R.id.cma_tv_MeterNum).equals("20160000000111"));
        // Kept so the valve step can show that it reuses the link the reading opened.
        BluetoothSocket socket = MyApplication.getInstance().btSocket;
        CZFaMenControl valve = Host.start(CZFaMenControl.class);
        // The valve may start open or closed, so the test reads its state and clicks the opposite.
        Host.await(() -> Host.text(valve, R.id.fca_tv_state).matches("开启|关闭"));
        boolean open = Host.text(valve, R.id.fca_tv_state).equals("开启");
        valve.findViewById(open ? R.id.fca_ll_close : R.id.fca_ll_open).performClick();
        assertEquals(open ? "阀门已关闭" : "阀门已开启", Host.awaitDialog(null));
        // The same socket object is still in MyApplication and still connected after the valve
        // command.
        assertTrue(socket == MyApplication.getInstance().btSocket && socket.isConnected());
        CZFaMenControl again = Host.start(CZFaMenControl.class);
        // A new valve screen reads back the flipped state.
        Host.await(() -> Host.text(again, R.id.fca_tv_state).equals(open ? "关闭" : "开启"));
    }

    @Test
    public void aLinkThatDropsSaysSoAndTakesTheSpinnerDown() throws Exception {
        Host.signIn("13800000009", "123456");
        pair();
        // Only created, so no reply can arrive yet; submitting now gets the slow-network dialog
        // instead of an amount check.
        ActivityController<CZJiaoFeiActy> created = Host.create(CZJiaoFeiActy.class);
        CZJiaoFeiActy pay = created.get();
        pay.findViewById(R.id.xcjf_iv_submit).performClick();
        assertEquals("网络连接较慢，请稍后再试", Host.lastDialogText());
        Host.show(created);
        Host.await(() -> Host.text(pay, R.id.xcjf_tv_tip).equals("当期最大可购买120m³"));
        // A lone dot counts as not above zero rather than as malformed input.
        Host.type(pay, R.id.xcjf_et_meterToPay, ".");
        pay.findViewById(R.id.xcjf_iv_submit).performClick();
        assertEquals("您输入的缴费量必须大于0", Host.lastDialogText());
        Host.type(pay, R.id.xcjf_et_meterToPay, "10");
        pay.findViewById(R.id.xcjf_iv_submit).performClick();
        CZJiaoFeiComfirmActy confirm = (CZJiaoFeiComfirmActy) Host.follow(pay);
        // Broken only after reaching the confirm screen, so the reads and checks above still
        // worked and only the payment write fails.
        MeterSocket.broken = true;
        confirm.findViewById(R.id.xcjfc_iv_submit).performClick();
        assertEquals("缴费失败,请重试!", Host.awaitDialog(null));
        // The failure must also take the loading dialog down.
        Host.awaitLoaded();

        CZFaMenControl valve = Host.start(CZFaMenControl.class);
        Host.await(() -> Host.text(valve, R.id.fca_tv_state).matches("开启|关闭"));
        boolean open = Host.text(valve, R.id.fca_tv_state).equals("开启");
        valve.findViewById(open ? R.id.fca_ll_close : R.id.fca_ll_open).performClick();
        // Passing the payment failure dialog makes the wait hold out for a newer dialog. With null
        // it would return at once with the old dialog's text.
        assertEquals("阀门设置失败,请重试!", Host.awaitDialog(ShadowDialog.getLatestDialog()));
        Host.awaitLoaded();
    }

    @Test
    public void withoutAPairedMeterEachScreenSaysToPairOneAndSendsNothing() throws Exception {
        Host.signIn("13800000009", "123456");
        // Each screen is started without pairing; the loading-dialog check shows none of them
        // began a request.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(CZCheckMeterActy.class, CZJiaoFeiActy.class, CZFaMenControl.class)) {
            Host.start(screen);
            assertEquals(screen.getSimpleName(), "请进入蓝牙配对页面，选择需要连接的气表!", Host.lastDialogText());
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof LoadingDlg && dialog.isShowing());
            }
        }
        // No socket was opened along the way.
        assertNull(MyApplication.getInstance().btSocket);
    }
}
