/*
 * Stand-in for the Umeng analytics SDK (an analytics service that cannot be had here): it only
 * keeps the name of the page on screen and counts the resumed screens, and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static String currentPage;
    private static int resumed;

    public static void onPageStart(String page) {
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
