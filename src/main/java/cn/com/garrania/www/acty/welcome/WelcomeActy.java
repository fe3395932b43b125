/*
 * Decides at launch whether to show the guide. judgeIsFirstLogin reads the installed versionCode
 * and the version stored in the "firststart" preferences. On a first run the stored value is -1,
 * so any difference between the two shows four guide pages, whose last page leads to LoadingActy.
 * Otherwise LoadingActy opens immediately and this activity finishes. The current version is saved
 * as soon as the pages are built, so the guide appears once per install or version change.
 */
package cn.com.garrania.www.acty.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.MyFragmentPageAdapter;

import java.util.ArrayList;
import java.util.List;

/*
* 第一次使用app时展示的页面，指导使用
* 非第一次则跳转到loding页面
* */
public class WelcomeActy extends FragmentActivity {
    // Activity内嵌fragment必须使用v4中的fragment及其管理器
    private List<Fragment> fragmentList;
    private List fragList;
    private ViewPager viewPage;
    private FragmentManager manager;
    private MyFragmentPageAdapter myFragmentPageAdapter;

    /**
     * Assigned in onCreate before initFragment runs, because the last guide page needs it to start
     * LoadingActy.
     */
    private Context context;
    //第一次使用的标记
    private SharedPreferences isFirstSPF;
    //标记app版本号，防止更新app后版本号不同 导致不能显示引导页的问题
    private int curVersion;
    /**
     * Holds -1 when nothing has been stored yet.
     */
    private int preVersion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_acty);
        viewPage = (ViewPager) findViewById(R.id.am_viewPager);
        context = WelcomeActy.this;

        // Must run before the comparison below, since it fills both version fields.
        judgeIsFirstLogin();
        //当第一次使用或version发生变化 并且本次显示在启动后，
        if (preVersion != curVersion) {
            // The drawables are passed in display order.
            initFragment(LoadingActy.class,//最后一页，点击触发的Acty
                    R.drawable.yindao1, R.drawable.yindao2, R.drawable.yindao3, R.drawable.yindao4);
            // Example: on a first install with version 5, -1 is not 5, so the guide shows and 5 is
            // stored. On the next launch 5 equals 5, so the guide is skipped.
            isFirstSPF.edit().putInt("preVersion", curVersion).commit();
        }else{
            Intent intent = new Intent(context, LoadingActy.class);
            startActivity(intent);
            // Finishing means Back from LoadingActy does not return to this empty pager screen.
            finish();
        }

    }

    /**
     * 判断是否是第一次登陆
     */
    private void judgeIsFirstLogin() {
        // 取得相应的值，如果没有该值，说明从未写入，即第一次启动
        isFirstSPF = getSharedPreferences("firststart", MODE_PRIVATE);
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        curVersion = info.versionCode;
        // This stays 0 only if reading the preference throws. A missing key yields -1 instead.
        preVersion = 0;
        try {
            preVersion = isFirstSPF.getInt("preVersion", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
   * 引导页加入fragment
   * */
    private void initFragment(Class nextActy, int page1, int page2, int page3, int page4) {
        // 初始化Fragment
        fragmentList = new ArrayList<Fragment>();
        // Only ydf4 gets a target, the last-page flag and a context, because only the last page
        // shows a button.
        YinDaoFragment ydf1 = new YinDaoFragment();
        YinDaoFragment ydf2 = new YinDaoFragment();
        YinDaoFragment ydf3 = new YinDaoFragment();
        YinDaoFragment ydf4 = new YinDaoFragment();
        ydf1.setPic(page1);
        ydf2.setPic(page2);
        ydf3.setPic(page3);
        ydf4.setPic(page4);
        ydf4.setTurnTo(nextActy);
        ydf4.setIsLast(true);
        ydf4.setmContext(context);
        fragmentList.add(ydf1);
        fragmentList.add(ydf2);
        fragmentList.add(ydf3);
        fragmentList.add(ydf4);
        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPage.setAdapter(myFragmentPageAdapter);
    }
}
