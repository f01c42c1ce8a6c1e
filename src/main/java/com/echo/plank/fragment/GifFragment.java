/*
 * Shows a two-tab pager for one workout, with a training page and a study page, plus a floating
 * button that opens MaopaoAddActivity_. Both pages are built with the workoutName argument read in
 * onCreate. onCreateView inflates and wires the layout only once and keeps it in rootView, but it
 * builds a new SectionsPagerAdapter on every call. The page fragments live in the outer fragments
 * array, so each later adapter hands back the same instances. setCurrentTab and
 * setFloatingActionButtonVisibility use views found in onCreateView, so that method must have run
 * first.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.echo.plank.R;
import com.melnykov.fab.FloatingActionButton;

import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;
import net.bradadex.program.maopao.third.WechatTab;

public class GifFragment extends Fragment {
    private ViewPager viewPager;
    private WechatTab tabs;
    private FloatingActionButton floatingActionButton;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    private String workoutName;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If no arguments were set or the key is absent, workoutName stays null and that null
            // is passed to both pages.
            workoutName = bundle.getString("workoutName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and wiring happen only on the first call, and later calls reuse the same
        // rootView and its click listener.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_gif, container, false);
            this.viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            this.tabs = (WechatTab) rootView.findViewById(R.id.tabs);
            floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.floatButton);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
                    startActivity(intent);
                }
            });
        }

        // A new adapter is set each time, but its constructor fills fragments only while the array
        // is null, so the pages stay the same instances. They are children of this fragment
        // through getChildFragmentManager.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        this.tabs.setViewPager(viewPager);

        // The cached root view may still be attached to a previous container
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void setCurrentTab(final int position, final boolean smoothScroll) {
        this.viewPager.setCurrentItem(position, smoothScroll);
    }

    public void setFloatingActionButtonVisibility(int visibility) {
        floatingActionButton.setVisibility(visibility);
    }

    /**
     * Starts the same activity as the button's click listener; sender is not read.
     */
    public void onFloatingActionButtonClick(View sender) {
        Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
        startActivity(intent);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            if (fragments == null) {
                fragments = new Fragment[4];
                fragments[0] = new GifTrainFragment_.FragmentBuilder_().arg("workoutName", workoutName).build();
                fragments[1] = new GifStudyFragment_.FragmentBuilder_().arg("workoutName", workoutName).build();
            }
        }

        public Fragment getItem(final int position) {
            return fragments[position];
        }

        public int getCount() {
            // The pager asks getItem only for positions 0 and 1, the slots the constructor fills.
            return 2;
        }

        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return GifFragment.this.getString(R.string.train);
                case 1:
                    return GifFragment.this.getString(R.string.study);
            }
            // Any other position has no title.
            return null;
        }

        /**
         * The empty body replaces FragmentPagerAdapter's default, which detaches the page, so a
         * page scrolled away stays attached.
         */
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
        }
    }
}
