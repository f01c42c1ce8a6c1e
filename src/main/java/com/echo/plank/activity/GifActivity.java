/*
 * Hosts a two-tab swipe screen for one workout, with a train page and a study page, both built
 * with the workout name taken from the launching intent. The title also comes from the intent, the
 * screen stays on while visible, and the toolbar's home button closes the activity.
 */
package com.echo.plank.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.echo.plank.R;
import com.echo.plank.fragment.GifStudyFragment_;
import com.echo.plank.fragment.GifTrainFragment_;

import net.bradadex.program.maopao.common.umeng.UmengToolBarActivity;
import net.bradadex.program.maopao.third.WechatTab;

public class GifActivity extends UmengToolBarActivity {
    private ViewPager viewPager;
    private WechatTab tabs;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    private String workoutName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be read before the adapter is constructed below, because the adapter builds both
        // fragments with this value; a missing extra passes null.
        workoutName = getIntent().getStringExtra("workoutName");
        setContentView(R.layout.fragment_gif);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabs = (WechatTab) findViewById(R.id.tabs);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(viewPager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets hosted pages switch tabs; position must be 0 or 1.
     */
    public void setCurrentTab(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are created only once and stored on the activity, so a second adapter
            // reuses the same instances; only slots 0 and 1 are filled, matching getCount of 2.
            if (fragments == null) {
                fragments = new Fragment[4];
                fragments[0] = GifTrainFragment_.builder().arg("workoutName", workoutName).build();
                fragments[1] = GifStudyFragment_.builder().arg("workoutName", workoutName).build();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with slot order: 0 train, 1 study.
            switch (position) {
                case 0:
                    return getString(R.string.train);
                case 1:
                    return getString(R.string.study);
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept alive instead of being destroyed
        }
    }
}
