/*
 * Prepares GifStudyFragment before its init() runs. Arguments are read and the view listener
 * registered in onCreate, while this fragment's notifier is the current one. fragment_gif_study is
 * inflated only if the superclass offers no view of its own. Once the view exists, onViewCreated
 * notifies, and onViewChanged binds pageIndicator and viewPager before calling init().
 * onDestroyView drops those references again.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;

import com.echo.plank.R;
import com.viewPagerIndicator.lib.CustomTabPageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_gif_study, injects workoutName, binds the pager and its
 * indicator, and then calls init().
 */
public final class GifStudyFragment_
        extends GifStudyFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The key under which workoutName is read from the arguments.
     */
    public static final String WORKOUT_NAME_ARG = "workoutName";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only across init_ and super.onCreate; the previous one is then
        // restored, so later registrations elsewhere do not reach this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made while no view exists give null.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // The view is inflated without attaching; the fragment manager places it in the
            // container.
            contentView = inflater.inflate(R.layout.fragment_gif_study, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Cleared after super.onDestroyView, so GifStudyFragment's own teardown still sees the
        // views.
        pageIndicator = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pageIndicator = ((CustomTabPageIndicator) hasViews.internalFindViewById(R.id.pageIndicator));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(WORKOUT_NAME_ARG)) {
                // workoutName is set only when the key is present; otherwise the superclass value
                // stays.
                workoutName = args_.getString(WORKOUT_NAME_ARG);
            }
        }
    }

    /**
     * This builder has only build(), so a workoutName argument must already be in args under
     * WORKOUT_NAME_ARG.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<GifStudyFragment_.FragmentBuilder_, GifStudyFragment> {

        @Override
        public GifStudyFragment build() {
            GifStudyFragment_ fragment_ = new GifStudyFragment_();
            // The fragment receives args before it is ever added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
