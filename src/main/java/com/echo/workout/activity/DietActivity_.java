/*
 * Adds generated view injection to DietActivity. onCreate makes this instance's notifier current,
 * loads the day names, registers itself, runs the base onCreate, puts back the previous notifier
 * and then sets the layout. Each setContentView overload calls the base and then notifies, so
 * onViewChanged finds the toolbar, tabs, pager and loading view and calls init(). IntentBuilder_
 * starts this screen, and the home menu item calls back().
 */
package com.echo.workout.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.echo.common.view.WechatTab;
import com.echo.workout.R;
import com.echo.workout.view.LoadingView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets tab_diet_layout, injects the day names, binds the views and the home item,
 * and then calls init().
 */
public final class DietActivity_
        extends DietActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier hear its
     * view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ attaches to this instance's notifier; the previous one
        // is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so registrations after this point do not
        // land on this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binds the views and runs init() after the base onCreate has made the presenter.
        setContentView(R.layout.tab_diet_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type fails with ClassCastException at the caller's cast,
        // not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so dayOfWeek is already set when the base onCreate runs.
        dayOfWeek = getResources().getStringArray(R.array.day_of_week);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means the views exist when onViewChanged looks them up; a
        // second setContentView binds again and runs init() again.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static DietActivity_.IntentBuilder_ intent(Context context) {
        return new DietActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, since findViewById returns null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tab = (WechatTab) hasViews.internalFindViewById(R.id.tabs);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        progressWheel = (LoadingView) hasViews.internalFindViewById(R.id.progress_wheel);
        // init() runs only after all four fields above are bound.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DietActivity_.class);
        }

        /**
         * A plain context cannot receive a result, so it just starts the screen.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                // lastOptions carries any options set on the builder, along with the request code.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The same kind of starter is returned in both branches, built from the builder's
            // context.
            return new PostActivityStarter(context);
        }

    }

}
