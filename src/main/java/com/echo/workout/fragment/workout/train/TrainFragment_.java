/*
 * Extends TrainFragment with argument injection, view binding and click wiring. onCreate swaps in
 * this fragment's OnViewChangedNotifier, registers the listener and copies workoutInfo,
 * currentActionIndex and isMajiaxianWorkout from the arguments, all before the parent's onCreate
 * runs. onViewCreated fires the notifier, so onViewChanged assigns the eight view fields, connects
 * six views to five handler methods and finally calls init(). FragmentBuilder_ writes the three
 * values under the same constant keys that injectFragmentArguments_ reads, so a fragment made
 * through builder() starts with those fields set.
 */
package com.echo.workout.fragment.workout.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.action.view.ActionVideoView;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.view.DonutProgress;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates activity_train_ex, injects the arguments, binds the views and the
 * clicks, and then calls init().
 */
public final class TrainFragment_
    extends TrainFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_.
     */
    public final static String WORKOUT_INFO_ARG = "workoutInfo";
    /**
     * The builder setters and injectFragmentArguments_ both use these constants, so the keys that
     * are written and the keys that are read always match.
     */
    public final static String CURRENT_ACTION_INDEX_ARG = "currentActionIndex";
    public final static String IS_MAJIAXIAN_WORKOUT_ARG = "isMajiaxianWorkout";
    /**
     * Root view from onCreateView; internalFindViewById searches only this view and returns null
     * while it is unset.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are injected before super.onCreate, which reads workoutInfo.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers with the swapped-in notifier and then injects the arguments, both before
        // the parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent returns null; attachToRoot is false because
        // the fragment manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_train_ex, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent stops the video first; the view references are then dropped.
        super.onDestroyView();
        // Clearing the fields after the parent has run lets the old view tree be collected while
        // the fragment object lives on, e.g. on the back stack.
        contentView_ = null;
        actionNameTextView = null;
        actionEscapeTextView = null;
        workoutEscapedMillisTextViewInPauseView = null;
        workoutEscapedMillisTextView = null;
        courseProgressBar = null;
        actionVideoView = null;
        actionDonutProgress = null;
        trainPauseView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after the parent's onViewCreated, so the view fields are still null
        // while the parent's code in this method runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainFragment_.FragmentBuilder_ builder() {
        return new TrainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        actionNameTextView = ((TextView) hasViews.internalFindViewById(R.id.actionNameTextView));
        actionEscapeTextView = ((TextView) hasViews.internalFindViewById(R.id.actionEscapeTextView));
        workoutEscapedMillisTextViewInPauseView = ((TextView) hasViews.internalFindViewById(R.id.workout_escaped_time_textView_in_pause_view));
        workoutEscapedMillisTextView = ((TextView) hasViews.internalFindViewById(R.id.workout_escaped_time_textView));
        courseProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.courseProgressBar));
        actionVideoView = ((ActionVideoView) hasViews.internalFindViewById(R.id.actionVideoView));
        actionDonutProgress = ((DonutProgress) hasViews.internalFindViewById(R.id.donut_progress));
        // trainPauseView is bound untyped, and below it also serves as a second target of the
        // shared resume listener.
        trainPauseView = hasViews.internalFindViewById(R.id.trainPauseView);
        // Each click is wired only when its view exists in the layout.
        View videoContainerRelativeLayout = hasViews.internalFindViewById(R.id.videoContainerRelativeLayout);
        if (videoContainerRelativeLayout!= null) {
            videoContainerRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainFragment_.this.pause(view);
                }

            }
            );
        }
        // A single listener is shared by playImageButton and trainPauseView, so either one calls
        // resume with the view that was clicked.
        View.OnClickListener resume = new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                TrainFragment_.this.resume(view);
            }

        }
        ;
        View playImageButton = hasViews.internalFindViewById(R.id.playImageButton);
        if (playImageButton!= null) {
            playImageButton.setOnClickListener(resume);
        }
        // Uses the field bound above rather than a second lookup; it is null when the layout lacks
        // trainPauseView.
        if (trainPauseView!= null) {
            trainPauseView.setOnClickListener(resume);
        }
        View exitImageView = hasViews.internalFindViewById(R.id.exitImageView);
        if (exitImageView!= null) {
            exitImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainFragment_.this.showStopDialog();
                }

            }
            );
        }
        View audioImageButton = hasViews.internalFindViewById(R.id.audioImageButton);
        if (audioImageButton!= null) {
            audioImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainFragment_.this.audioVolumeControl();
                }

            }
            );
        }
        View introImageButton = hasViews.internalFindViewById(R.id.introImageButton);
        if (introImageButton!= null) {
            introImageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainFragment_.this.showActionInfo();
                }

            }
            );
        }
        // init() runs after every binding and listener is in place; a field whose id is absent
        // from the layout is still null at this point.
        init();
    }

    private void injectFragmentArguments_() {
        // getArguments is null when no Bundle was set, e.g. when the constructor is called
        // directly instead of builder(); the fields then keep their initial values.
        Bundle args_ = getArguments();
        // Only keys that are present override fields.
        if (args_!= null) {
            if (args_.containsKey(WORKOUT_INFO_ARG)) {
                workoutInfo = ((WorkoutInfo) args_.getSerializable(WORKOUT_INFO_ARG));
            }
            // Without this check, getInt would turn an absent index into 0 and overwrite the
            // field's initial value; the same holds for getBoolean and false below.
            if (args_.containsKey(CURRENT_ACTION_INDEX_ARG)) {
                currentActionIndex = args_.getInt(CURRENT_ACTION_INDEX_ARG);
            }
            if (args_.containsKey(IS_MAJIAXIAN_WORKOUT_ARG)) {
                isMajiaxianWorkout = args_.getBoolean(IS_MAJIAXIAN_WORKOUT_ARG);
            }
        }
    }

    /**
     * Each setter writes one key into the arguments. build() returns a TrainFragment_ carrying
     * them.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TrainFragment_.FragmentBuilder_, TrainFragment>
    {


        @Override
        public TrainFragment build() {
            TrainFragment_ fragment_ = new TrainFragment_();
            // The arguments are attached before the fragment is handed out, so
            // injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return this so that calls chain, e.g.
         * builder().workoutInfo(info).currentActionIndex(2).build(). A setter that is never called
         * leaves its key absent, and the fragment keeps that field's initial value.
         */
        public TrainFragment_.FragmentBuilder_ workoutInfo(WorkoutInfo workoutInfo) {
            args.putSerializable(WORKOUT_INFO_ARG, workoutInfo);
            return this;
        }

        public TrainFragment_.FragmentBuilder_ currentActionIndex(int currentActionIndex) {
            args.putInt(CURRENT_ACTION_INDEX_ARG, currentActionIndex);
            return this;
        }

        public TrainFragment_.FragmentBuilder_ isMajiaxianWorkout(boolean isMajiaxianWorkout) {
            args.putBoolean(IS_MAJIAXIAN_WORKOUT_ARG, isMajiaxianWorkout);
            return this;
        }

    }

}
