/*
 * Subclass of RankFragment that does its setup work. builder() stores rankType in the arguments.
 * onCreate registers the fragment for view changes and copies rankType out of the arguments before
 * RankFragment.onCreate runs. onViewCreated then triggers onViewChanged, which looks up the three
 * views and calls init(). onDestroyView drops the view references, and the cycle repeats each time
 * a new view is created.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_rank, injects rankType, binds the views and then calls init().
 */
public final class RankFragment_
        extends RankFragment
        implements HasViews, OnViewChangedListener {

    public static final String RANK_TYPE_ARG = "rankType";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence over the default layout.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            contentView = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed hierarchy. The next onViewCreated binds these fields again.
        contentView = null;
        listView = null;
        swipeRefreshLayout = null;
        loadFailedTextView = null;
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
        // If an id is absent from the layout, the lookup returns null and the field stays null.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        loadFailedTextView = ((TextView) hasViews.internalFindViewById(R.id.loadFailedTextView));
        // Called only after all three view fields are set.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // When the key is absent, rankType keeps whatever value it already had.
            if (args_.containsKey(RANK_TYPE_ARG)) {
                rankType = args_.getInt(RANK_TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<RankFragment_.FragmentBuilder_, RankFragment> {

        @Override
        public RankFragment build() {
            RankFragment_ fragment_ = new RankFragment_();
            // args carries rankType, which injectFragmentArguments_ reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public RankFragment_.FragmentBuilder_ rankType(int rankType) {
            // Returns the builder for chaining, for example
            // RankFragment_.builder().rankType(1).build().
            args.putInt(RANK_TYPE_ARG, rankType);
            return this;
        }
    }
}
