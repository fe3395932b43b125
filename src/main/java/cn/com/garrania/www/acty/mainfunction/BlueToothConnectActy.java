/*
 * Lists nearby Bluetooth devices found by discovery and pairs the phone with one tapped device.
 * The Handler built in initData receives codes 11011 to 11014; it fills the parallel lists
 * bluetoothDevices and bluetoothAddress, follows bond-state changes and restarts discovery when
 * the radio comes on. A tap unbonds the other listed devices and starts pairing through the hidden
 * createBond method, and hasAlreadyClick lets only one pairing run at a time. The paired device is
 * stored in MyApplication.btDevice and shown as connected on later binds. The toggle switches the
 * radio and closes the shared socket when switched off.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.entity.BlueToothDeviceBean;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

//蓝牙连接界面
public class BlueToothConnectActy extends BaseActivity {

    private ToggleButton btca_toggleBn; //开关按钮
    private TextView btca_tv_myDeviice; //本机的蓝牙名称
    private ListView btca_lv_searched; //在搜索到的蓝牙

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter(); //获取默认的蓝牙适配器
    private CommonAdapter<BlueToothDeviceBean> adapter;    //搜索到的设备集合的适配器
    /**
     * Kept in step with bluetoothAddress: each found device adds one bean here and its address
     * there, and onResume clears both together.
     */
    private List<BlueToothDeviceBean> bluetoothDevices = new ArrayList<>(); //在搜索的过程中动态添加的list集合
    private List<String> bluetoothAddress = new ArrayList<>(); //在搜索的过程中动态添加的list集合
    /**
     * Set by a tap that starts pairing. It is cleared when the bond ends as BOND_NONE or
     * BOND_BONDED, so further taps are ignored until then.
     */
    private boolean hasAlreadyClick = false;
    /**
     * Gets every status view that convert binds, so a recycled row view can appear more than once;
     * a tap blanks all of them before marking its own row.
     */
    private List<TextView> tvs = new ArrayList<>();
    /**
     * The status view of the row being paired; bond-state messages write their progress into it.
     */
    private TextView tempTV; //临时的 TextView
    private String initText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blue_tooth_connect_acty);
        // Paired with destoryReceiver in onDestroy.
        registerReceiver();
        initAll();

    }

    @Override
    public void initView() {
        initTitleBar(R.id.btca_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        btca_toggleBn = (ToggleButton) findViewById(R.id.btca_toggleBn);
        btca_tv_myDeviice = (TextView) findViewById(R.id.btca_tv_myDeviice);
        btca_lv_searched = (ListView) findViewById(R.id.btca_lv_searched);
        adapter = new CommonAdapter<BlueToothDeviceBean>(context, bluetoothDevices, R.layout.bluetoothitem) {
            @Override
            public void convert(ViewHolder helper, BlueToothDeviceBean item) {
                final TextView tv = helper.getView(R.id.bti_tv_deviceName);
                RelativeLayout bti_blueToothConnect = helper.getView(R.id.bti_blueToothConnect);
                final TextView tv2 = helper.getView(R.id.bti_tv_connectState); //初始化连接的状态

                // Devices without a name are shown by address.
                if (item.getDeviceName() != null) {
                    tv.setText(item.getDeviceName());
                } else {
                    tv.setText(item.getDeviceAddress());
                }

                Log.e("jw", "itemname=" + item.getDeviceName());

                Log.e("jw", "bond=12=" + item.getDeviceBondState());
                tv2.setText("");

                // removeBond is a hidden BluetoothDevice method, so it is looked up by reflection.
                // For a bonded row that is not the stored device, it is invoked on every bind, not
                // only on taps.
                if (item.getDeviceBondState() == BluetoothDevice.BOND_BONDED) {  //已配对：若是当前设备则显示完成连接，否则解除配对

                    java.lang.reflect.Method m = null;
                    try {
                        m = BluetoothDevice.class.getMethod("removeBond");
                        if (MyApplication.getInstance().btDevice != null && MyApplication.getInstance().btDevice.getAddress().equals(item.getDeviceAddress())) {
                            tv2.setText("完成连接");
                            btca_lv_searched.setEnabled(true);
                        } else {
                            m.invoke(mAdapter.getRemoteDevice(item.getDeviceAddress()));
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }

                tvs.add(tv2);

                bti_blueToothConnect.setOnClickListener(new View.OnClickListener() { //设置条目连接的点击事件
                    @Override
                    public void onClick(View v) {
                        if (!hasAlreadyClick) {

                            hasAlreadyClick = true;

                            BluetoothDevice btDev = mAdapter.getRemoteDevice(item.getDeviceAddress());
                            try {
                                Boolean returnValue = false;
                                // Pairing starts only from BOND_NONE. First every listed device is
                                // unbonded, then all status texts are cleared and this row shows
                                // the pairing text before createBond is invoked.
                                if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
                                    //未连接 ，执行连接的代码
                                    for (BlueToothDeviceBean bean : bluetoothDevices) {
                                        java.lang.reflect.Method m;
                                        m = BluetoothDevice.class.getMethod("removeBond");
                                        m.invoke(mAdapter.getRemoteDevice(bean.getDeviceAddress()));

                                    }

                                    java.lang.reflect.Method createBondMethod = BluetoothDevice.class
                                            .getMethod("createBond");
                                    Log.e("jw", "开始配对");

                                    tempTV = tv2;
                                    initText = tv2.getText().toString();
                                    for (TextView Tview : tvs) {

                                        Tview.setText("");
                                    }
                                    tv2.setText("正在配对...");
                                    // createBond only starts pairing; the result arrives later as
                                    // bond-state message 11013, which updates tempTV, the gate and
                                    // the stored device.
                                    returnValue = (Boolean) createBondMethod.invoke(btDev);
                                } else {
                                    // Already bonded or bonding: no pairing starts, so later taps
                                    // stay open.
                                    hasAlreadyClick = false;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        };
        adapter.notifyDataSetChanged();
        btca_lv_searched.setAdapter(adapter);
    }


    @Override
    public void initData() {
        // Every code except 11012 carries an Intent in msg.obj; 11012 uses no payload.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 11011: //当有蓝牙设备时的操作
                        Intent intent = (Intent) msg.obj;
                        // 获取蓝牙设备实例
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // 防止重复添加
                        if (!bluetoothAddress.contains(device.getAddress())) {
                            // Reached only for a new address. Both branches add the same bean and
                            // address, so bonded and unbonded devices are listed alike.
                            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                for (String s : bluetoothAddress) {
                                    Log.e("jw", bluetoothAddress + "=address");
                                }
                                Log.e("jw", "Devide=" + device.getAddress());
                                bluetoothDevices.add(new BlueToothDeviceBean(device.getName(), device.getBondState(), device.getAddress()));
                                bluetoothAddress.add(device.getAddress());
                                Log.i("hq", "find Devide:" + device.getName() + "  " + device.getAddress() + " " + device.getBondState() + "  ");

                            } else {
                                Log.e("jw", "Devide=" + device.getAddress());
                                Log.i("hq", "find Devide:" + device.getName() + "  " + device.getAddress() + " " + device.getBondState() + "  ");
                                bluetoothDevices.add(new BlueToothDeviceBean(device.getName(), device.getBondState(), device.getAddress()));
                                bluetoothAddress.add(device.getAddress());
                            }
                        }
                        // Runs even for a duplicate address, which redraws the rows and runs
                        // convert again.
                        adapter.notifyDataSetChanged();
                        break;
                    case 11012: //蓝牙设备搜索完毕
                        toastMy.toshow("搜索完成");
                        break;
                    case 11013: //蓝牙设备状态改变
                        Intent intent2 = (Intent) msg.obj;
                        BluetoothDevice btDevice = intent2.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.e("jw", "BluetoothDevice=" + btDevice.getBondState());
                        // Example: after a tap on an unpaired row, BOND_BONDING shows progress in
                        // that row. BOND_BONDED writes the connected text, reopens taps and stores
                        // the device for later binds. BOND_NONE instead blanks the row and clears
                        // the stored device.
                        switch (btDevice.getBondState()) {
                            case BluetoothDevice.BOND_NONE: //配对没有成功
                                Log.e("jw", "取消配对");
                                try {
                                    tempTV.setText("");
                                    MyApplication.getInstance().btDevice = null;
                                    hasAlreadyClick = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case BluetoothDevice.BOND_BONDING:  //正在配对
                                Log.e("jw", "正在配对......");
                                if (tempTV != null) {
                                    tempTV.setText("正在配对......");
                                }
                                break;
                            case BluetoothDevice.BOND_BONDED: //配对结束
                                Log.e("jw", "完成配对");

                                try {
                                    tempTV.setText("完成连接");

                                    hasAlreadyClick = false;
                                    MyApplication.getInstance().btDevice = btDevice;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                    case 11014: //蓝牙开关状态改变
                        Intent intent3 = (Intent) msg.obj;
                        int blueState = intent3.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        // Discovery waits for STATE_ON because enable() returns before the radio
                        // is actually on.
                        if (blueState == BluetoothAdapter.STATE_ON) {
                            mAdapter.startDiscovery();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards.
                return false;
            }
        });


    }

    @Override
    public void initViewData() {
        // With Bluetooth already on, the switch and device name are filled in and discovery starts
        // at once; otherwise the list waits for the toggle.
        if (mAdapter.isEnabled()) {  //判断设备的蓝牙是否开启
            btca_toggleBn.setChecked(true);
            btca_tv_myDeviice.setText(mAdapter.getName());
            mAdapter.startDiscovery();
        } else {
            btca_toggleBn.setChecked(false);
        }

    }

    @Override
    public void initEvent() {
        btca_toggleBn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mAdapter != null) {
                    if (isChecked) {
                        //开启
                        if (!mAdapter.isEnabled()) {
                            // Discovery is not started here; it begins from the STATE_ON message
                            // handled in initData.
                            mAdapter.enable();
                            btca_lv_searched.setAdapter(adapter);
                            btca_tv_myDeviice.setText(mAdapter.getName());
                        }
                        toastMy.toshow("蓝牙开启");
                    } else {
                        //关闭
                        try {
                            mAdapter.disable();
                            // Switching off detaches the list and closes the socket shared through
                            // MyApplication, then clears that shared reference.
                            btca_lv_searched.setAdapter(null);
                            toastMy.toshow("蓝牙已关闭");
                            if (MyApplication.getInstance().btSocket != null) {
                                MyApplication.getInstance().btSocket.close();
                            }
                            MyApplication.getInstance().btSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else toastMy.toshow("您的设备不支持蓝牙");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter.isEnabled()) {
            // Both lists are cleared together so they stay parallel, and the reattached adapter
            // shows fresh discovery results as they arrive.
            bluetoothDevices.clear();
            bluetoothAddress.clear();
            btca_lv_searched.setAdapter(adapter);
            mAdapter.startDiscovery();
        }
    }

}
