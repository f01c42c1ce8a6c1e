/*
 * Main screen of the app: a four-page ViewPager driven by a bottom navigation bar, with the
 * toolbar as the action bar. AndroidAnnotations injects the views and calls init once they are
 * bound, which sets up the toolbar, then the bottom bar, then the pager. Bar tab and pager page
 * share indices 0 to 3, and each side moves the other, so tapping a tab and swiping a page stay in
 * step.
 */
package com.echo.plank.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.echo.plank.R;
import com.echo.plank.fragment.TabMoreFragment_;
import com.echo.plank.fragment.TabPlankFragment;
import com.echo.workout.fragment.workout.MajiaxianPlanListFragment_;

import net.bradadex.program.maopao.maopao.MaopaoListFragment;
import net.bradadex.program.maopao.maopao.MaopaoListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    /**
     * Pages keyed by position 0 to 3, in the same order as the bottom bar items.
     */
    private SparseArray<Fragment> fragments;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;



    @ViewById(R.id.navViewPager)
    ViewPager viewPager;

    @ViewById(R.id.bottom_navigation)
    AHBottomNavigation bottomNavigation;

    /**
     * Runs after view injection, so toolbar, viewPager and bottomNavigation are non-null here.
     */
    @AfterViews
    void init() {
        initToolBar();
        initBottomNav();
        initViewPager();
    }

    private void initToolBar() {
        setSupportActionBar(toolbar);
    }


    private void initBottomNav() {
        // Item order fixes each tab's index, which must match the fragment keys in initViewPager;
        // all four share the same icon and color.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_plank, R.drawable.ic_camera, R.color.primary_color);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_fit, R.drawable.ic_camera, R.color.primary_color);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_maopao, R.drawable.ic_camera, R.color.primary_color);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_more, R.drawable.ic_camera, R.color.primary_color);


        //Colored Bottom Navigation Mode (不要颜色变化)
        bottomNavigation.setColored(false);

        // Set Notification Background Color
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#f85858"));


        // Add item
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);


        //Bottom Navigation Title sizes
        bottomNavigation.setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_13),getResources().getDimensionPixelSize(R.dimen.text_size_12));

        //Bottom Navigation Title colors
        bottomNavigation.setAccentColor(getResources().getColor(R.color.primary_color));

        // Keeps item titles visible for all four items.
        bottomNavigation.setForceTitlesDisplay(true);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            // Re-tapping the current tab does nothing and reports false; a new tab moves the pager
            // to the same index and reports true.
            if (wasSelected) {
                return false;
            } else {
                viewPager.setCurrentItem(position);
                return true;
            }
        });
    }

    private void initViewPager() {

        // Filled before the adapter is set, since the adapter reads from this array as soon as the
        // pager asks for pages.
        fragments = new SparseArray<>(4);
        fragments.put(0, new TabPlankFragment());
        fragments.put(1, MajiaxianPlanListFragment_.builder().build());
        fragments.put(2, MaopaoListFragment_.builder().mType(MaopaoListFragment.Type.time).build());
        fragments.put(3, TabMoreFragment_.builder().build());

        viewPager.setAdapter(new NavPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab listener so that swiping the pager also moves the bottom bar
                // highlight.
                bottomNavigation.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class NavPagerAdapter extends FragmentPagerAdapter {

        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A key outside 0 to 3 would give null from the SparseArray; getCount keeps the pager
            // inside that range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
