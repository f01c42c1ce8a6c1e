/*
 * Shows two ranking pages, today and the current week, in a swipeable pager with a tab strip; the
 * title comes from the launching intent and the toolbar's home button closes the activity. Each
 * page is a RankFragment differing only in its rank type.
 */
package com.echo.plank.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.echo.plank.R;
import com.echo.plank.fragment.RankFragment;
import com.echo.plank.fragment.RankFragment_;

import net.bradadex.program.maopao.common.umeng.UmengToolBarActivity;
import net.bradadex.program.maopao.third.WechatTab;

public class RankActivity extends UmengToolBarActivity {

    private ViewPager viewPager;
    private WechatTab tabs;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "title" extra gives a null title.
        setTitle(getIntent().getStringExtra("title"));

        setContentView(R.layout.activity_rank);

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
     * Lets pages switch tabs; valid positions are 0 and 1.
     */
    public void setCurrentTab(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are built once and kept on the activity, so a recreated adapter reuses
            // them; only slots 0 and 1 are filled, matching getCount.
            if (fragments == null) {
                fragments = new Fragment[4];
                // Slot 0 is the daily challenge ranking and slot 1 the weekly one, which the
                // titles below must match.
                fragments[0] = RankFragment_.builder().rankType(RankFragment.TYPE_CHALLENGE_TODAY).build();
                fragments[1] = RankFragment_.builder().rankType(RankFragment.TYPE_CHALLENGE_WEEK).build();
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
            // Position 0 is titled today and 1 current week; other positions get no title.
            switch (position) {
                case 0:
                    return getString(R.string.today);
                case 1:
                    return getString(R.string.current_week);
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
