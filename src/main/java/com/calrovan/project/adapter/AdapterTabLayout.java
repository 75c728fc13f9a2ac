/*
 * Supplies a pager's tabs from a map of fragments keyed by position, and takes each page's title
 * from its fragment. getCount is the map size, so the keys must run from 0 to size minus 1. A
 * missing key yields a null fragment and makes getPageTitle throw.
 */
package com.calrovan.project.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.calrovan.project.fragment.FragmentAbstract;

import java.util.Map;

public class AdapterTabLayout extends FragmentPagerAdapter {

    private static final String TAG = "AdapterTabLayout";
    private Map<Integer, FragmentAbstract> tabs;

    public AdapterTabLayout(FragmentManager fm, Map<Integer, FragmentAbstract> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: " + tabs.get(position));
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount: " + tabs.size());
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: " + tabs.get(position).getTitle());
        return tabs.get(position).getTitle();
    }
}
