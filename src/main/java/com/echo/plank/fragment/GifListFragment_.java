/*
 * Prepares GifListFragment before its init() runs. onCreate makes this fragment's notifier current
 * while init_ registers the listener and reads the arguments, all before super.onCreate.
 * onCreateView inflates fragment_gif_list only when the superclass returns no view. onViewCreated
 * then notifies, and onViewChanged binds listView and calls init(). The builder attaches arguments
 * to a new instance.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.echo.plank.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_gif_list, injects workoutListFileName, binds the list and then
 * calls init().
 */
public final class GifListFragment_
        extends GifListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The argument key, shared by injectFragmentArguments_ and the builder's setter.
     */
    public static final String WORKOUT_LIST_FILE_NAME_ARG = "workoutListFileName";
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
        // Returns null before onCreateView and after onDestroyView, while contentView is null.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.fragment_gif_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be freed while the fragment lives
        // on; they are bound again when a new view is created.
        contentView = null;
        listView = null;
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
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, the field keeps whatever GifListFragment set.
            if (args_.containsKey(WORKOUT_LIST_FILE_NAME_ARG)) {
                workoutListFileName = args_.getString(WORKOUT_LIST_FILE_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<GifListFragment_.FragmentBuilder_, GifListFragment> {

        @Override
        public GifListFragment build() {
            GifListFragment_ fragment_ = new GifListFragment_();
            // The arguments are set right after construction, before the fragment is added
            // anywhere.
            fragment_.setArguments(args);
            return fragment_;
        }

        public GifListFragment_.FragmentBuilder_ workoutListFileName(String workoutListFileName) {
            // Chainable, as in builder().workoutListFileName(name).build().
            args.putString(WORKOUT_LIST_FILE_NAME_ARG, workoutListFileName);
            return this;
        }
    }
}
