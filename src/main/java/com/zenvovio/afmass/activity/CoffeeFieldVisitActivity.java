/*
 * Shows a toolbar with an up arrow above two swipeable tabs, one holding EasternFragment and one
 * holding WesternFragment. A ViewPager shows the fragments and a TabLayout is linked to it.
 */
package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.fragment.EasternFragment;
import com.zenvovio.afmass.fragment.WesternFragment;
import com.zenvovio.afmass.userinterface.viewpageradapter.CoffeeViewPagerAdapter;

public class CoffeeFieldVisitActivity extends AppCompatActivity {
    private Toolbar tbCoffeeFieldVisit;
    private TabLayout tlCoffeeFieldVisit;
    private ViewPager vpCoffeeFieldVisit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffee_field_visit);
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back. Any other item returns false so default menu handling
        // applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    private void setUI() {
        tbCoffeeFieldVisit = (Toolbar) findViewById(R.id.tb_coffee_field_visit);
        tlCoffeeFieldVisit = (TabLayout) findViewById(R.id.tl_coffee_field_visit);
        vpCoffeeFieldVisit = (ViewPager) findViewById(R.id.vp_coffee_field_visit);
        setSupportActionBar(tbCoffeeFieldVisit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pages appear in the order they are added, so the eastern tab sits at position 0 and the
        // western tab at position 1. Each call returns the adapter, which lets the calls chain.
        vpCoffeeFieldVisit.setAdapter(new CoffeeViewPagerAdapter(getSupportFragmentManager())
                .addFragment(new EasternFragment(), getString(R.string.tab_eastern))
                .addFragment(new WesternFragment(), getString(R.string.tab_western)));
        // Builds one tab per adapter page and keeps the tab selection in step with swipes. It must
        // follow setAdapter so the pages exist.
        tlCoffeeFieldVisit.setupWithViewPager(vpCoffeeFieldVisit);
    }

    private void setData() {

    }

    private void setFunctionality() {

    }
}
