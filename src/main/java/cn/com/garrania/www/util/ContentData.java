/*
 * Shared paths, date formats and small helpers: the picture folder, SimpleDateFormat patterns for
 * parsing and display, phone-number and network checks, and a six-digit random code.
 */
package cn.com.garrania.www.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 公共常量与工具方法
 */
public class ContentData {
    /** 程序版本号，BaseActivity首次读取后缓存 */
    public static int myAppVerCode = 0;
    /** 图片缓存目录（头像、意见反馈图片） */
    public static String BASE_PICS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garrania/pics";

    /** GasInfoBean.WriteDate 的格式 */
    public static SimpleDateFormat dataSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** JFJLBean.WriteDate 的格式 */
    public static SimpleDateFormat dataSimple1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /** 详细显示 */
    public static SimpleDateFormat Simpledata = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /** 简短显示 */
    public static SimpleDateFormat Simpledata3 = new SimpleDateFormat("MM-dd");

    /**
     * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. A second
     * digit of 2, or a 10-digit string, fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 创建图片目录 */
    public static void createMKDir() {
        File dir = new File(BASE_PICS);
        // mkdirs also creates the parent garrania folder when it is missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** 11位大陆手机号 */
    public static boolean isMobileNumber(String mobile) {
        // A null input returns false instead of throwing.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 六位数字短信验证码 */
    public static String getRandomPwd() {
        // nextInt(1000000) gives 0 to 999999 and %06d pads with zeros, so 42 becomes 000042 and
        // every code has six digits.
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** 倒计时的秒数文字 */
    public static String leftTime(int seconds) {
        return String.valueOf(seconds);
    }
}
