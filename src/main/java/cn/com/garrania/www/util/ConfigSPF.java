/*
 * Single shared access point that opens private SharedPreferences by name through the application
 * object, so it works only after MyApplication.onCreate has stored that object.
 */
package cn.com.garrania.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrania.www.app.MyApplication;

/**
 * 按名称取得应用的SharedPreferences
 */
public class ConfigSPF {
    private static final ConfigSPF instance = new ConfigSPF();

    public static ConfigSPF getInstance() {
        return instance;
    }

    public SharedPreferences getConfigSPF(String name) {
        return MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
