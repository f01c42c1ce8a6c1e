/*
 * Adds generated injection to TrainFeedbackActivity. onCreate makes this instance's notifier
 * current, loads the intensity names, registers itself and reads the too-hard-actions extra. It
 * then runs the base onCreate, puts back the old notifier and sets the layout. Setting the layout
 * triggers onViewChanged, which binds the radio group, text and image views, seek bars and
 * toolbar, attaches the two click handlers and calls init(). In the menu, home calls back() and
 * the submit item calls submit().
 */
package com.echo.workout.activity.workout.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.echo.workout.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the extra and the intensity names, sets activity_train_feedback, binds
 * the views, clicks and menu items, and then calls init().
 */
public final class TrainFeedbackActivity_
        extends TrainFeedbackActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key for a String extra; a value of another type under it sets tooHardActions to null through
     * getString.
     */
    public static final String TOO_HARD_ACTIONS_EXTRA = "tooHardActions";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // Runs before super.onCreate, so intensityLevels and tooHardActions are set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override below.
        setContentView(R.layout.activity_train_feedback);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        intensityLevels = getResources().getStringArray(R.array.level_values);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views exist once the base call returns, so onViewChanged can bind them; each later
        // layout change binds again and calls init() again.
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
        radioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.radioGroup);
        feedbackEditText = (EditText) hasViews.internalFindViewById(R.id.feedbackEditText);
        feedbackTextView = (TextView) hasViews.internalFindViewById(R.id.feedbackTextView);
        signImageView = (ImageView) hasViews.internalFindViewById(R.id.signImageView);
        deleteImageView = (ImageView) hasViews.internalFindViewById(R.id.deleteImageView);
        proMoveTextView = (TextView) hasViews.internalFindViewById(R.id.proMoveTextView);
        subMoveTextView = (TextView) hasViews.internalFindViewById(R.id.subMoveTextView);
        sweatImageLayout = (LinearLayout) hasViews.internalFindViewById(R.id.sweatImageLayout);
        proSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.proSeekBar);
        subSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.subSeekBar);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // Only used to attach a click handler, so it is not kept in a field.
        View signRelativeLayout = hasViews.internalFindViewById(R.id.signRelativeLayout);
        // Without this view in the layout, nothing on screen calls pickImage().
        if (signRelativeLayout != null) {
            signRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TrainFeedbackActivity_.this.pickImage();
                }

            });
        }
        // deleteImageView is bound to a field and also gets a click handler that calls delete().
        if (deleteImageView != null) {
            deleteImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TrainFeedbackActivity_.this.delete();
                }

            });
        }
        // Runs after every field and both click handlers are set.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true marks the item as handled, so the superclass never sees home.
        if (itemId == android.R.id.home) {
            back();
            return true;
        }
        // Any id other than home and submit falls through to the superclass.
        if (itemId == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // getIntent() is read on each call, so after setIntent this sees the new extras.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TOO_HARD_ACTIONS_EXTRA)) {
                tooHardActions = extras_.getString(TOO_HARD_ACTIONS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is set before its extra is read; the views are not bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
