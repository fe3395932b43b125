/*
 * Process-wide application object holding a list of registered activities and the Bluetooth meter
 * device and socket shared between screens. onCreate stores the instance that getInstance returns,
 * so getInstance gives null until the application has been created.
 */
package cn.com.garrania.www.app;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：管理打开的Activity，保存当前连接的蓝牙气表
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /**
     * Changed only through addActivity and removeActivity. A LinkedList allows duplicates, so an
     * activity added twice stays until it is removed twice.
     */
    private final List<Activity> activities = new LinkedList<Activity>();

    /** 已配对的蓝牙气表 */
    public BluetoothDevice btDevice;
    /** 与气表的RFCOMM连接 */
    public BluetoothSocket btSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有Activity，退出程序 */
    public void exit() {
        // Iterates over a copy so that removeActivity calls made while activities finish cannot
        // disturb the loop.
        for (Activity activity : new LinkedList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
