/*
 * Wraps android.util.Log: printLog writes at info level and show at debug level. String.valueOf
 * logs a null message as the text null.
 */
package cn.com.garrania.www.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogTools {
    private static final String TAG = "garrania";

    public static void printLog(String msg) {
        printLog(TAG, msg);
    }

    public static void printLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void show(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
