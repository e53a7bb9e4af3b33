/*
 * Backs a ViewPager with fragments and tab titles held in two parallel lists, where index i of one
 * belongs to index i of the other. addFragment appends to both and returns the adapter for
 * chaining; getItem and getPageTitle look up the same index.
 */
package com.zenvovio.afmass.userinterface.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages with titles, in the order they are added.
 */
public class CoffeeViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public CoffeeViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Returns this adapter, so calls can be chained.
     */
    public CoffeeViewPagerAdapter addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone; it matches titles because addFragment is the only
        // method that writes either list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
