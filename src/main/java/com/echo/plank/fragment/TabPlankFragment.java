/*
 * Hosts the main tab: a four-page ViewPager with training, challenge, record and a time-ordered
 * post list, a tab strip, a floating button for new posts and an unread badge. The page fragments
 * and a SoundPool with three countdown sounds are created once in onCreate. onCreateView reuses
 * the cached rootView, detaches it from any old parent, and rebuilds the adapter each time.
 * Completion callbacks from the training and challenge pages refresh the record page. EventBus
 * registration happens in onCreateView and is undone in onDestroyView, and the badge hides or
 * appears from EventBus events.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.echo.plank.R;
import com.echo.plank.event.EventMessage;
import com.echo.plank.view.BadgeView;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;
import net.bradadex.program.maopao.maopao.MaopaoListFragment;
import net.bradadex.program.maopao.maopao.MaopaoListFragment_;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.third.WechatTab;

/**
 * 主界面对应的Fragment。
 */
public class TabPlankFragment extends Fragment
        implements TrainFragment.OnTrainCompleteListener, ChallengeFragment.OnChallengeCompleteListener, ViewPager.OnPageChangeListener {

    /**
     * The view is inflated once and cached here, so later onCreateView calls return the same view
     * tree.
     */
    private View rootView;

    private SoundPool soundPool;
    /**
     * Holds the sample ids returned by SoundPool.load, at indexes 0 to 2 in the order set in
     * initSoundPool.
     */
    private int[] soundIds;

    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private WechatTab tabs;
    private FloatingActionButton floatingActionButton;
    private BadgeView badge;

    /**
     * Page index equals array index: 0 training, 1 challenge, 2 record, 3 post list; the casts in
     * getTrainStatus and getChallengeStatus rely on this order.
     */
    private Fragment[] fragments;

    private boolean isInitialized = false;
    /**
     * Read from the "shouldScrollToMaopaoList" argument and cleared once the pager has jumped to
     * page 3.
     */
    private boolean shouldScrollToMaopaoList;
    /**
     * The last count passed to showBadge, which showBadge(unreadCount) in onCreateView passes back
     * in again.
     */
    private int unreadCount;

    public FragmentPagerAdapter getFragmentPagerAdapter() {
        return pagerAdapter;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * getItem returns the stored instance rather than making a new one, so calling it later is a
     * plain lookup of the live page fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order of the fragments array; positions outside 0 to 3 get a
            // null title.
            switch (position) {
                case 0:
                    return getString(R.string.title_section1);
                case 1:
                    return getString(R.string.title_section2);
                case 2:
                    return getString(R.string.title_section3);
                case 3:
                    return getString(R.string.title_maopao);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // do nothing here, 而调用super.destroyItem()会导致销毁，然而我们无需销毁
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag stops the sound pool and pages from being created twice if onCreate runs again
        // on the same instance.
        if (!isInitialized) {
            isInitialized = true;

            initSoundPool();

            Bundle bundle = getArguments();
            if (bundle != null) {
                shouldScrollToMaopaoList = bundle.getBoolean("shouldScrollToMaopaoList", false);
            }

            if (fragments == null) {
                fragments = new Fragment[4];
                fragments[0] = new TrainFragment();
                fragments[1] = new ChallengeFragment();
                fragments[2] = new RecordFragment();
                // The post-list page comes from the generated builder with Type.time.
                fragments[3] = MaopaoListFragment_.builder().mType(MaopaoListFragment.Type.time).build();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sticky registration also delivers the last UnreadCount event posted before registering;
        // onDestroyView unregisters, which keeps registrations paired with each new view.
        EventBus.getDefault().registerSticky(this);

        // 由于Fragment重用了，需要考虑到getView不为空，可能rootView不为空的情况
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_plank, container, false);

            // 初始化
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            tabs = (WechatTab) rootView.findViewById(R.id.tabs);
            floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.floatButton);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty global key in the stored account means nobody is signed in, so the
                    // login screen opens instead of the post editor.
                    if (AccountInfo.loadAccount(getActivity()).global_key.isEmpty()) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
                        startActivity(intent);

                        // After the editor starts, the pager moves to the post list 500 ms later,
                        // so that list is showing when the user returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(3);
                            }
                        }, 500);
                    }
                }
            });
        }

        // The pages are nested inside this fragment, so they belong to its child fragment manager;
        // a fresh adapter is set on each view creation, even when rootView is reused.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());// 注意这里一定是getChildFragmentManager
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page alive next to the current one.
        viewPager.setOffscreenPageLimit(3);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        if (shouldScrollToMaopaoList) {
            // The jump to the post list happens only once; clearing the flag stops later view
            // creations from jumping again.
            viewPager.setCurrentItem(3);
            shouldScrollToMaopaoList = false;
        }

        // 移除父容器中的rootView
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A view can only have one parent, and returning a cached view that still has one
            // makes the container throw IllegalStateException when it adds it.
            parent.removeView(rootView);
        }

        // 初始化时获取最新的未读数
        if (MyApp.unreadCount > 0)
            showBadge(MyApp.unreadCount);

        // If MyApp.unreadCount is 5 and the field is 0, the call above stores 5 and creates the
        // badge; this call then passes 5 again and changes nothing.
        showBadge(unreadCount);

        return rootView;
    }

    private void showBadge(int unreadCount) {
        this.unreadCount = unreadCount;
        // The badge is created only once, only for a count of at least 1 and only after tabs
        // exists. Later calls update only the field, so showBadge(2) followed by showBadge(7)
        // leaves the badge showing 2.
        if (badge == null && unreadCount >= 1 && tabs != null) {
            badge = new BadgeView(getActivity());
            badge.setTargetView(tabs);
            badge.setBadgeCount(unreadCount);
        }
    }

    public void onEventMainThread(EventMessage.UnreadTextClicked unread) {
        // The badge is only hidden, not cleared, so later UnreadCount events neither recreate it
        // nor make it visible again.
        if (badge != null)
            badge.setVisibility(View.GONE);
    }

    public void onEventMainThread(EventMessage.UnreadCount unread) {
        showBadge(unread.unreadCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This cast needs the host to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The post-list page shows the action bar's custom view in place of the title, and the
        // other pages show the title.
        if (position == 3) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        } else {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置当前Tab的位置。
     *
     * @param item            当前Tab的位置。
     * @param smoothScroll    是否有滑动效果。
     */
    public void setCurrentTab(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * 获取Train Fragment中的当前状态。
     *
     * @return  Train Fragment的当前状态。
     */
    public int getTrainStatus() {
        // Train Fragment
        TrainFragment trainFragment = (TrainFragment) pagerAdapter.getItem(0);
        // This works because getItem(0) returns the TrainFragment stored in onCreate.
        return trainFragment.getStatus();
    }

    /**
     * 获取Challenge Fragment中的当前状态。
     *
     * @return Challenge Fragment的当前状态。
     */
    public int getChallengeStatus() {
        // Challenge Fragment
        ChallengeFragment challengeFragment = (ChallengeFragment) pagerAdapter.getItem(1);
        return challengeFragment.getStatus();
    }

    /**
     * 当Challenge结束后会回调此方法。
     */
    @Override
    public void onChallengeComplete() {
        updateRecordFragment();
    }

    /**
     * 当Train结束后会回调此方法。
     */
    @Override
    public void onTrainComplete() {
        updateRecordFragment();
    }

    private void updateRecordFragment() {
        RecordFragment recordFragment = (RecordFragment) pagerAdapter.getItem(2);
        // Both completion callbacks end here, so the record page queries its data again after any
        // training or challenge ends.
        recordFragment.queryAndUpdateRecord();
    }

    /**
     * 播放倒计时的声音。
     *
     * @param identifier 声音的序号：0、1或2。
     */
    public void playAudioSound(int identifier) {
        // 0.5F是音量
        soundPool.play(soundIds[identifier], 0.5F, 0.5F, 1, 0, 1.0F);
    }

    /**
     * 初始化声音池，为各种音频设置标识。
     */
    private void initSoundPool() {
        // 三种提示音的ID
        soundIds = new int[3];
        // Up to five streams can play at once on the music stream. Each load runs in the
        // background, so an early play call can give no sound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        // load方法:
        // Load the sound from the specified path.
        // 第三个参数: the priority of the sound.
        soundIds[0] = soundPool.load(getActivity(), R.raw.di, 1);
        soundIds[1] = soundPool.load(getActivity(), R.raw.didi, 1);
        soundIds[2] = soundPool.load(getActivity(), R.raw.countdown, 1);
    }

    public void setFloatingActionButtonVisibility(int visibility) {
        // floatingActionButton is only set in onCreateView, so this needs the view to have been
        // created first.
        floatingActionButton.setVisibility(visibility);
    }

    public void onFloatingActionButtonClick(View view) {
        // This opens the post editor directly, without the sign-in check done by the button's own
        // listener in onCreateView.
        Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registerSticky call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool made in onCreate.
        soundPool.release();
    }
}
