/*
 * Adds generated injection to PlanActivity. onCreate makes this instance's notifier current,
 * registers itself and copies the intent extras into isNewUser, isCharge, planId and
 * isChoosingPlan. It then runs the base onCreate, puts back the previous notifier and sets the
 * layout. Each setContentView overload triggers onViewChanged, which binds the tabs, pager,
 * toolbar, loading view and content layout and then calls init(). setIntent reads the extras
 * again, so a new intent updates the fields.
 */
package com.echo.workout.activity.workout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.echo.common.view.WechatTab;
import com.echo.workout.R;
import com.echo.workout.view.LoadingView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the extras, sets activity_plan, binds the views and then calls init().
 */
public final class PlanActivity_
        extends PlanActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys: callers must use these exact names, with boolean values except planId, which is
     * an int.
     */
    public static final String IS_NEW_USER_EXTRA = "isNewUser";
    public static final String IS_CHARGE_EXTRA = "isCharge";
    public static final String PLAN_ID_EXTRA = "planId";
    public static final String IS_CHOOSING_PLAN_EXTRA = "isChoosingPlan";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate, so the base onCreate already sees them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Works after the notifier is put back, because setContentView notifies this instance's
        // own field.
        setContentView(R.layout.activity_plan);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged, so every layout change binds the views again and calls init()
        // again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        tab = (WechatTab) hasViews.internalFindViewById(R.id.tabs);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        loadingView = (LoadingView) hasViews.internalFindViewById(R.id.loadingView);
        contentLinearLayout = (LinearLayout) hasViews.internalFindViewById(R.id.contentLinearLayout);
        // Called last, once all five views are bound; an id missing from activity_plan leaves its
        // field null.
        init();
    }

    /**
     * Only keys that are present overwrite fields; planId stays -1 without one.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(IS_NEW_USER_EXTRA)) {
                isNewUser = extras_.getBoolean(IS_NEW_USER_EXTRA);
            }
            if (extras_.containsKey(IS_CHARGE_EXTRA)) {
                isCharge = extras_.getBoolean(IS_CHARGE_EXTRA);
            }
            if (extras_.containsKey(PLAN_ID_EXTRA)) {
                // A value stored under this key with another type, such as a long, makes getInt
                // return 0 instead.
                planId = extras_.getInt(PLAN_ID_EXTRA);
            }
            if (extras_.containsKey(IS_CHOOSING_PLAN_EXTRA)) {
                isChoosingPlan = extras_.getBoolean(IS_CHOOSING_PLAN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call comes first so injectExtras_ reads the new intent's extras; the views are
        // not bound again and init() does not run.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
