/*
 * Shows a per-day diet menu as tabs over a pager. After the views are bound it asks
 * DietActivityPresenter for the daily navigation list. The presenter's callback,
 * showDailyDietNavInfo, then builds one DietFragment_ page per day, replaces the loading wheel
 * with the tabs and jumps to today's page. Each day's "yyyy-MM-dd" string is compared with a
 * midnight-truncated today, and the sign of that comparison goes into the fragment arguments and
 * sets the two-line tab title's colors: past, today and future titles differ, and the description
 * color also depends on the day's type. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package com.echo.workout.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.echo.common.view.WechatTab;
import com.echo.workout.R;
import com.echo.workout.activity.base.BaseMaterialActivity;
import com.echo.workout.fragment.diet.DietFragment_;
import com.echo.workout.model.DailyDietNavInfo;
import com.echo.workout.ui.presenter.DietActivityPresenter;
import com.echo.workout.ui.viewinterface.DietActivityView;
import com.echo.workout.view.LoadingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 饮食菜单的Activity
 */
@EActivity(resName = "tab_diet_layout")
public class DietActivity extends BaseMaterialActivity implements DietActivityView{
    @ViewById(resName = "toolbar")
    Toolbar toolbar;
    @ViewById(resName = "tabs")
    WechatTab tab;
    @ViewById(resName = "viewPager")
    ViewPager viewPager;
    @ViewById(resName = "progress_wheel")
    LoadingView progressWheel;
    @StringArrayRes(resName = "day_of_week")
    String[] dayOfWeek;

    /**
     * Null until a response with code 0 arrives, and the adapter reads it, so the adapter is built
     * only after this field is set.
     */
    private DailyDietNavInfo dailyDietNavInfo;
    private SimpleDateFormat simpleDateFormat;//时间格式化
    /**
     * Midnight of the current day in the default time zone, matching the midnight dates the
     * formatter parses, so today's entry compares as exactly 0.
     */
    private Date today;//今天
    /**
     * Pixel sizes, used with AbsoluteSizeSpan's dip flag set to false.
     */
    private int tabTitleTextSize;
    private int tabDescTextSize;
    private DietActivityPresenter dietActivityPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = new Date(System.currentTimeMillis());
        // Hours, minutes, seconds and milliseconds are cleared; otherwise a parsed date could
        // never equal today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTime();

        dietActivityPresenter = new DietActivityPresenter();
        dietActivityPresenter.attachView(this);
        tabTitleTextSize = this.getResources().getDimensionPixelSize(R.dimen.text_size_14);
        tabDescTextSize = this.getResources().getDimensionPixelSize(R.dimen.text_size_10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dietActivityPresenter.detachView();
    }

    @AfterViews
    void init(){
        // The data arrives later through showDailyDietNavInfo, which needs the views that
        // AndroidAnnotations has bound by this point.
        dietActivityPresenter.getDailyDietNavInfo();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @OptionsItem(android.R.id.home)
    void back(){
        onBackPressed();
    }

    @Override
    public void showDailyDietNavInfo(DailyDietNavInfo dailyDietNavInfo) {
        // A null or failed response changes nothing, leaving the loading wheel on screen.
        if (dailyDietNavInfo == null || dailyDietNavInfo.getCode() != 0) return;
        this.dailyDietNavInfo = dailyDietNavInfo;

        // The data is kept, but no views are touched once the activity is finishing.
        if(isFinishing()) return;
        tab.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        // The adapter is set before tab.setViewPager so that the tabs can read its titles.
        viewPager.setAdapter(new DietFragmentPagerAdapter(getSupportFragmentManager()));
        tab.setViewPager(viewPager);

        // Selects the first day that equals today, without animation; unparsable days are skipped,
        // and the pager stays on page 0 when no day matches.
        for(int i = 0;i < dailyDietNavInfo.getData().size();i++){
            String day = dailyDietNavInfo.getData().get(i).getDay();
            try {
                Date date = simpleDateFormat.parse(day);
                if(date.compareTo(today) == 0){
                    viewPager.setCurrentItem(i,false);
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private class DietFragmentPagerAdapter extends FragmentPagerAdapter implements WechatTab.WeChatTabTitleInterface{

        public DietFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns Date.compareTo's sign (negative for past, 0 for today, positive for future), or
         * 0 when the day fails to parse, so such a day is styled as today.
         */
        private int compareToToday(int position) {
            int compareToToday = 0;
            String day = dailyDietNavInfo.getData().get(position).getDay();
            try {
                Date date = simpleDateFormat.parse(day);
                compareToToday = date.compareTo(today);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareToToday;
        }

        /**
         * All four drawable getters return 0 for every position.
         */
        @Override
        public int getTabDrawableTop(int position) {
            return 0;
        }

        @Override
        public int getTabDrawableLeft(int position) {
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
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String day = dailyDietNavInfo.getData().get(position).getDay();
            // Each page gets its day string, its sign against today and its index.
            fragment = DietFragment_.builder()
                .day(day)
                .compareToToday(compareToToday(position))
                .dayIndex(position)
                .build();
            return fragment;
        }

        @Override
        public int getCount() {
            return dailyDietNavInfo.getData().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // Builds "show1\ndesc"; string concatenation turns a null part into "null", and the
            // newline means the title is never empty.
            title = dailyDietNavInfo.getData().get(position).getShow1() + "\n";
            title += dailyDietNavInfo.getData().get(position).getDesc();
            return title;
        }

        @Override
        public SpannableString getTabTitle(int position) {
            CharSequence title = getPageTitle(position);
            if(TextUtils.isEmpty(title)){
                return new SpannableString("");
            }
            SpannableString spannableString = new SpannableString(title);
            int indexLineBreak = title.toString().indexOf('\n');
            // The newline splits the title. In "Mon\nRest" it sits at index 3, so the title size
            // covers 0 to 3 and the description size covers 4 to 8.
            spannableString.setSpan(new AbsoluteSizeSpan(tabTitleTextSize,false),0,indexLineBreak, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(tabDescTextSize,false),indexLineBreak + 1,title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            int compareToToday = compareToToday(position);
            int colorTitle;
            // The title color depends only on whether the day is past, today or future.
            if(compareToToday < 0){
                colorTitle = Color.parseColor("#686868");
            } else if (compareToToday == 0) {
                colorTitle = Color.parseColor("#303030");
            } else {
                colorTitle = Color.parseColor("#d8d8d8");
            }
            spannableString.setSpan(new ForegroundColorSpan(colorTitle),0,indexLineBreak, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int colorDesc;
            // Future descriptions share one color whatever their type; past and current days take
            // their color from the day's type.
            if(compareToToday > 0){
                colorDesc = Color.parseColor("#d8d8d8");
            } else {
                switch (dailyDietNavInfo.getData().get(position).getType()){
                    case -1:
                        colorDesc = Color.parseColor("#f85858");
                        break;
                    case 0:
                        colorDesc = Color.parseColor("#a0a0a0");
                        break;
                    case 1:
                        colorDesc = Color.parseColor("#ffc018");
                        break;
                    case 2:
                    case 3:
                        // Types 2 and 3 get a stronger color and the todayTextAppearance style
                        // only on today's tab.
                        if(compareToToday == 0){
                            colorDesc = Color.parseColor("#303030");
                            spannableString.setSpan(new TextAppearanceSpan(DietActivity.this,R.style.todayTextAppearance),
                                                    indexLineBreak + 1,title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            colorDesc = Color.parseColor("#a0a0a0");
                        }
                        break;
                    case 4:
                        colorDesc = Color.parseColor("#d8d8d8");
                        break;
                    default:
                        colorDesc = Color.parseColor("#d8d8d8");
                }
            }
            spannableString.setSpan(new ForegroundColorSpan(colorDesc),indexLineBreak + 1,title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}
