/*
 * Shows a training plan as a pager of day pages, with a two-line tab strip. Options arrive as
 * extras bound by AndroidAnnotations. onCreate attaches a PlanPresenter, init asks it for the
 * plan's navigation data once views are bound, and the presenter answers through showPlanNav.
 * showPlanNav stores the data, finds today's entry, and either installs the CourseAdapter or tells
 * it to reload. The adapter builds one cached CourseFragment per day and styles each tab label by
 * its place relative to today and by the day's show type.
 */
package com.echo.workout.activity.workout;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.common.view.WechatTab;
import com.echo.workout.R;
import com.echo.workout.activity.base.BaseMaterialActivity;
import com.echo.workout.constant.MessageEvent;
import com.echo.workout.fragment.workout.CourseFragment;
import com.echo.workout.fragment.workout.CourseFragment_;
import com.echo.workout.model.PlanNavInfo;
import com.echo.workout.ui.presenter.PlanPresenter;
import com.echo.workout.ui.viewinterface.PlanView;
import com.echo.workout.utils.MaterialDialogUtil;
import com.echo.workout.view.LoadingView;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_plan")
public class PlanActivity extends BaseMaterialActivity implements ViewPager.OnPageChangeListener, PlanView {

    @Extra
    boolean isNewUser;

    @Extra
    boolean isCharge;

    /**
     * -1 means no plan id; getItem passes planId to fragments only when it is 0 or more.
     */
    @Extra
    int planId = -1;

    @Extra
    boolean isChoosingPlan;

    @ViewById(resName = "tabs")
    WechatTab tab;

    @ViewById(resName = "viewPager")
    ViewPager viewPager;

    @ViewById(resName = "toolbar")
    Toolbar toolbar;

    @ViewById(resName = "loadingView")
    LoadingView loadingView;

    @ViewById(resName = "contentLinearLayout")
    LinearLayout contentLinearLayout;

    private CourseAdapter courseAdapter;
    /**
     * Fragments built by getItem, keyed by page position; cleared on each successful showPlanNav
     * so that new data gets new fragments.
     */
    SparseArray<Fragment> fragments;

    private PlanNavInfo planNavInfo;

    private PlanPresenter planPresenter;

    /**
     * While true, showPlanNav reselects currentIndex instead of today, and the adapter drops all
     * its pages on reload.
     */
    private boolean isRefresh = false;
    /**
     * Last page the user selected, kept current by onPageSelected.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        planPresenter = new PlanPresenter();
        planPresenter.attachView(this);
        fragments = new SparseArray<>();
    }

    /**
     * Index of the first day marked today; if no day is marked, it keeps its earlier value,
     * starting at 0.
     */
    private int todayIndex;
    /**
     * Pixel sizes for the tab's first and second lines, read in init.
     */
    private int tabTitleTextSize;
    private int tabDescTextSize;

    /**
     * Runs after views are bound, so the toolbar exists; the presenter call starts the load, and
     * the result arrives in showPlanNav.
     */
    @AfterViews
    void init() {
        tabTitleTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_14);
        tabDescTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_10);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.plan_detail));
        planPresenter.getPlanNavInfo(planId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        planPresenter.detachView();
    }


    /**
     * Called on the posting thread when a WorkoutDone event is posted; it closes the screen.
     */
    public void onEvent(MessageEvent.WorkoutDone workoutDone) {
        finish();
    }


    @Override
    public void showPlanNav(PlanNavInfo info) {
        // A null result is ignored and the loading view stays visible. A non-zero code shows the
        // server message in a dialog, and any button closes the activity.
        if (info == null) return;
        if (info.getCode() != 0) {
            MaterialDialogUtil.showDialog(PlanActivity.this, "", info.getMsg(), new MaterialDialog.ButtonCallback() {
                @Override
                public void onAny(MaterialDialog dialog) {
                    PlanActivity.this.finish();
                }
            });
            return;
        }
        planNavInfo = info;
        contentLinearLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        fragments.clear();

        // Stops at the first entry marked today, so if two entries are marked, the earlier one
        // wins.
        for (int i = 0; i < info.getData().size(); i++) {
            PlanNavInfo.DataEntity entity = info.getData().get(i);
            if (entity.isToday()) {
                todayIndex = i;
                viewPager.setCurrentItem(todayIndex, true);
                break;
            }
        }
        // The adapter is created once; later results only notify it, and getItemPosition decides
        // whether existing pages are rebuilt.
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(getSupportFragmentManager());
            viewPager.setAdapter(courseAdapter);
            // Page changes reach onPageSelected through the tab strip, which keeps currentIndex
            // tracking the user.
            tab.setOnPageChangeListener(this);
        } else {
            courseAdapter.notifyDataSetChanged();
        }

        tab.setViewPager(viewPager);
        // Selects today's page unless isRefresh is set, in which case the page the user was on
        // stays selected.
        viewPager.setCurrentItem(isRefresh ? currentIndex : todayIndex, true);
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter over planNavInfo's day list that also supplies the tab strip's styled labels. It
     * reads the outer fields todayIndex, fragments and the tab text sizes, so showPlanNav must set
     * them before the pager asks for pages.
     */
    class CourseAdapter extends FragmentStatePagerAdapter implements WechatTab.WeChatTabTitleInterface {


        public CourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PlanNavInfo.DataEntity entity = planNavInfo.getData().get(position);
            // The newline splits the label into a day line and a status line, and getTabTitle
            // styles the two separately.
            String title = entity.getShowDay() + "\n";
            int showType = entity.getShowType();
            // Days not yet started show their duration in whole minutes by integer division, e.g.
            // 1500 gives 25; other days show the show type's text.
            if (showType == PlanNavInfo.SHOW_TYPE_NOT_START) {
                title += (entity.getDuration() / 60) + getString(R.string.unit_minute);
            } else {
                title += PlanNavInfo.getShowTypeString(showType);
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is returned first, so each position is built once per data load.
            Fragment fragment = fragments.get(position);
            if (fragment != null) return fragment;
            PlanNavInfo.DataEntity entity = planNavInfo.getData().get(position);
            // uid is passed as text only when positive, otherwise null; planId is added only when
            // one was given.
            CourseFragment_.FragmentBuilder_ builder = CourseFragment_.builder()
                    .day(entity.getDay())
                    .uid(entity.getUid() > 0 ? entity.getUid() + "" : null)
                    .showType(entity.getShowType())
                    .isToday(entity.isToday()).isChoosingPlan(isChoosingPlan)
                    .isNewUser(isNewUser).isCharge(isCharge);
            if (planId >= 0)
                builder.planId(planId);
            CourseFragment courseFragment = builder.build();
            fragments.put(position, courseFragment);
            return courseFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged; POSITION_UNCHANGED keeps the pages it has.
            return isRefresh ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            int size = 0;
            // Zero pages until a response with code 0 arrives, so the pager stays empty before
            // data loads.
            if (planNavInfo != null && planNavInfo.getCode() == 0) {
                size = planNavInfo.getData().size();
            }
            return size;
        }

        @Override
        public int getTabDrawableLeft(int position) {
            // No tab icons are drawn on any side.
            return 0;
        }

        @Override
        public int getTabDrawableTop(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableRight(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableBottom(int position) {
            return 0;
        }

        @Override
        public SpannableString getTabTitle(int position) {
            CharSequence title = getPageTitle(position);
            if (TextUtils.isEmpty(title)) return new SpannableString("");
            SpannableString spannableString = new SpannableString(title);
            // getPageTitle always includes a newline, so span is never -1. Text before it gets the
            // title size, and text after it gets the description size.
            int span = title.toString().indexOf('\n');
            spannableString.setSpan(new AbsoluteSizeSpan(tabTitleTextSize, false), 0, span, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(tabDescTextSize, false), span + 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int textColor;
            // The day line is colored by position relative to today; earlier, today and later days
            // each get their own color.
            if (position < todayIndex) {
                textColor = Color.parseColor("#686868");
            } else if (position == todayIndex) {
                textColor = Color.parseColor("#303030");
            } else {
                textColor = Color.parseColor("#d8d8d8");
            }
            spannableString.setSpan(new ForegroundColorSpan(textColor), 0, span, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // On the status line, later days always use the not-started color, while today and
            // earlier days are colored by show type.
            if (position > todayIndex) {
                textColor = Color.parseColor("#d8d8d8");
            } else {
                int type = planNavInfo.getData().get(position).getShowType();
                switch (type) {
                    case PlanNavInfo.SHOW_TYPE_NOT_START:
                        textColor = Color.parseColor("#d8d8d8");
                        break;
                    case PlanNavInfo.SHOW_TYPE_NOT_FINISH:
                        textColor = Color.parseColor("#f85858");
                        break;
                    case PlanNavInfo.SHOW_TYPE_FINISH:
                        textColor = Color.parseColor("#ffc018");
                        break;
                    case PlanNavInfo.SHOW_TYPE_REST:
                        textColor = Color.parseColor("#a0a0a0");
                        break;
                    case PlanNavInfo.SHOW_TYPE_LEAVE:
                    // Leave and lady-day statuses get the today text appearance only on today's
                    // tab; on earlier tabs they use the same color as rest days.
                    case PlanNavInfo.SHOW_TYPE_LADY_DAY:
                        if (position == todayIndex) {
                            textColor = Color.parseColor("#303030");
                            spannableString.setSpan(
                                    new TextAppearanceSpan(PlanActivity.this, R.style.todayTextAppearance),
                                    span + 1,
                                    title.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            textColor = Color.parseColor("#a0a0a0");
                        }
                        break;
                    default:
                        textColor = Color.parseColor("#d8d8d8");
                        break;
                }
            }
            // Applied last, covering the status line with the color chosen above.
            spannableString.setSpan(new ForegroundColorSpan(textColor), span + 1, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }


    }
}
