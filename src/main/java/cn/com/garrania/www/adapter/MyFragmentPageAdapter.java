/*
 * Pages a list of fragments, one page per element in list order, and hands each one to
 * FragmentPagerAdapter by position.
 */
package cn.com.garrania.www.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页的Fragment适配器
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so later changes to it change the page count.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
