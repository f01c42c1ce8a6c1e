/*
 * Wires MainActivity's views before it runs init(). onCreate makes this instance's notifier the
 * current one while init_ registers the activity as its listener, then restores the previous
 * notifier. Every setContentView overload notifies after the content is set. That runs
 * onViewChanged, which looks up toolbar, navViewPager and bottom_navigation and then calls init().
 */
package com.echo.plank.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The launcher: sets activity_main as content, binds its views and then calls init().
 */
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set only after super.onCreate returns, so init() runs after MainActivity's
        // own onCreate has finished.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T is inferred from the caller, so this cast is unchecked; onViewChanged casts each
        // result to its field's type.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.navViewPager);
        bottomNavigation = (AHBottomNavigation) hasViews.internalFindViewById(R.id.bottom_navigation);
        // Runs on every setContentView call, so setting content again rebinds the fields and runs
        // init() again.
        init();
    }
}
