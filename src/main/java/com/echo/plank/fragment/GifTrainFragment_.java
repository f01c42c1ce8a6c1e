/*
 * Prepares GifTrainFragment before its init() runs. In onCreate, with this fragment's notifier
 * made current, init_ registers the view listener and copies workoutName from the arguments,
 * before super.onCreate. onCreateView inflates fragment_gif_train unless the superclass returns a
 * view. onViewCreated then notifies, and onViewChanged binds the seven view fields, hooks the
 * start button's click to startButton(), and calls init(). onDestroyView clears all of those
 * fields.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.plank.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclass that inflates fragment_gif_train, injects workoutName, binds the views and the start
 * click, and then calls init().
 */
public final class GifTrainFragment_
        extends GifTrainFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The key for workoutName in the fragment arguments.
     */
    public static final String WORKOUT_NAME_ARG = "workoutName";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers here means the registration in init_ lands on this fragment's own
        // notifier; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while contentView is null, before the view is created and after it is
        // destroyed.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // The layout is inflated only as a fallback and is not attached, because the fragment
            // manager adds it.
            contentView = inflater.inflate(R.layout.fragment_gif_train, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Each bound view is set to null after the superclass teardown, so no reference outlives
        // the view hierarchy.
        gifImageView = null;
        startButton = null;
        trainInfoTextView = null;
        actionInfoTextView = null;
        actionProgressTextView = null;
        restLayout = null;
        countDownTextView = null;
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
        gifImageView = ((GifImageView) hasViews.internalFindViewById(R.id.gifImageView));
        startButton = ((Button) hasViews.internalFindViewById(R.id.startButton));
        trainInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.trainInfoTextView));
        actionInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.actionInfoTextView));
        actionProgressTextView = ((TextView) hasViews.internalFindViewById(R.id.actionProgressTextView));
        restLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.restLayout));
        countDownTextView = ((TextView) hasViews.internalFindViewById(R.id.countDownTextView));
        {
            // The button is looked up again for the listener. If the layout has no startButton, no
            // click is bound, but init() still runs.
            View view = hasViews.internalFindViewById(R.id.startButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Calls the superclass method startButton(), which has the same name as
                        // the field.
                        GifTrainFragment_.this.startButton();
                    }
                });
            }
        }
        // init() runs last, so it can rely on the bound views and the click listener.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(WORKOUT_NAME_ARG)) {
                // Without the key, workoutName keeps the superclass value.
                workoutName = args_.getString(WORKOUT_NAME_ARG);
            }
        }
    }

    /**
     * Only build() is offered here; workoutName has to be placed in args under WORKOUT_NAME_ARG by
     * other means.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<GifTrainFragment_.FragmentBuilder_, GifTrainFragment> {

        @Override
        public GifTrainFragment build() {
            GifTrainFragment_ fragment_ = new GifTrainFragment_();
            // Arguments are attached before the fragment is added anywhere.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
