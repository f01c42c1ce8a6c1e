/*
 * Runs the rest countdown between exercises. The upcoming action plays in an ActionVideoView while
 * its name and description are shown; the user may extend the rest up to a cap, and the end of
 * rest is reported through OnRestFinishListener. onCreate reads the "workout" and
 * "startActionIndex" arguments, the view is inflated once from the subclass layout and then
 * reused, and init counts every action in the workout. Rest starts on resume or on becoming
 * unhidden. If the video is paused it resumes instead of restarting, unless a child fragment
 * tagged "stop" is visible. The video view drives the countdown through onActionProgressUpdate,
 * onActionCountRest and onActionFinished.
 */
package com.echo.workout.fragment.workout.train;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.action.view.ActionVideoView;
import com.echo.workout.adapter.ActionAdapter;
import com.echo.workout.model.WorkoutInfo;

public abstract class BaseRestFragment extends Fragment implements ActionVideoView.ActionProgressListener, View.OnClickListener {

    protected ActionVideoView actionVideoView;
    protected int currentActionIndex;
    protected TextView descTextView;
    protected Button startTrainButton;

    /**
     * Cap on elapsed plus remaining rest seconds; once that sum reaches 60, the add-time button
     * only shows a tip.
     */
    private static final int MAX_REST_DURATION = 60;//休息时间最大限制

    protected WorkoutInfo workoutInfo;
    protected Button addRestTimeButton;
    /**
     * Kept after the first inflation so that a recreated view reuses the same widgets and
     * listeners.
     */
    private View view;
    /**
     * Total rest length in seconds, as shown on the add-time button.
     */
    private int restDuration;
    /**
     * Seconds elapsed in the current rest, counted up once per progress callback.
     */
    private int restEscapeSecond;
    /**
     * Seconds still to go; together with restEscapeSecond it is tested against MAX_REST_DURATION.
     */
    private int restSecondInFuture;
    private static final String TAG = "cm_BaseRestFragment";
    /**
     * Number of course actions across all categories, filled by init; rest() uses it to tell the
     * last action apart.
     */
    private int actionCount = 0;

    private OnRestFinishListener listener;

    protected TextView actionIndexTextView;
    protected TextView partAndNameTextView;
    private LinearLayout actionDescLinearLayout;
    protected Button showDescButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Expects the keys written by the subclasses' newInstance; without arguments this line
        // throws.
        workoutInfo = (WorkoutInfo) arg.getSerializable("workout");
        currentActionIndex = arg.getInt("startActionIndex");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Returns the cached view so widgets and listeners are not rebuilt.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(getContentLayout(), container, false);
        actionVideoView = (ActionVideoView) view.findViewById(R.id.actionVideoView);
        final View nextAction = view.findViewById(R.id.nextAction);
        actionIndexTextView = (TextView) nextAction.findViewById(R.id.actionIndexTextView);
        partAndNameTextView = (TextView) nextAction.findViewById(R.id.partAndNameTextView);

        actionDescLinearLayout = (LinearLayout) view.findViewById(R.id.actionDescLinearLayout);
        actionDescLinearLayout.setOnClickListener(this);

        descTextView = (TextView) view.findViewById(R.id.descTextView);

        startTrainButton = (Button) view.findViewById(R.id.startTrainButton);
        startTrainButton.setOnClickListener(this);

        addRestTimeButton = (Button) view.findViewById(R.id.addRestTimeButton);
        addRestTimeButton.setOnClickListener(this);

        showDescButton = (Button) view.findViewById(R.id.showDescButton);
        showDescButton.setOnClickListener(this);

        final ImageView exitImageView = (ImageView) view.findViewById(R.id.exitImageView);
        exitImageView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // init runs here, after the activity exists, because the RestFragment override reads the
        // hosting activity.
        init();
    }

    protected void init() {

        actionCount = 0;
        // Sums the course actions per category: categories with 3 and 4 actions give actionCount
        // 7.
        for (int i = 0; i < workoutInfo.getData().getActions().size(); i++) {
            WorkoutInfo.DataEntity.ActionsEntity actionsEntity = workoutInfo.getData().getActions().get(i);

            actionCount += actionsEntity.getCourseActions().size();
        }
    }

    public void setOnRestFinishListener(OnRestFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // A hidden fragment does not start resting here; onHiddenChanged starts it once the
        // fragment is shown.
        if (isHidden()) {
            return;
        }
        startRest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged " + hidden);
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        startRest();
    }

    private void startRest() {
        Log.e(TAG, "startRest " + currentActionIndex);
        // While the child fragment tagged "stop" is visible, neither resuming nor starting a rest
        // happens.
        final Fragment exitTrainFragment = getChildFragmentManager().findFragmentByTag("stop");
        if (exitTrainFragment != null && exitTrainFragment.isVisible()) {
            return;
        }

        // A paused video continues with this fragment as listener, keeping the elapsed count.
        // Otherwise a fresh rest starts from zero.
        if (actionVideoView.isPaused()) {
            actionVideoView.resumeAction(this);
        } else {
            rest();
        }
    }

    /**
     * 开始休息
     */
    public void rest() {
        // Elapsed seconds reset for a new rest; the remaining count is set from the action's rest
        // value below.
        restEscapeSecond = 0;
        actionVideoView.getHolder().setFormat(PixelFormat.OPAQUE);
        actionVideoView.setVisibility(View.VISIBLE);

        // The flat action index is turned into a category index and a position within that
        // category by ActionAdapter's helpers.
        final int partCategoryIndex = ActionAdapter.positionToCategoryIndex(workoutInfo.getData().getActions(), currentActionIndex);
        final int partIndex = ActionAdapter.positionToPositionInCategory(workoutInfo.getData().getActions(), currentActionIndex);


        final WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionEntity = workoutInfo.getData().getActions().get(partCategoryIndex).getCourseActions().get(partIndex);
        restDuration = actionEntity.getRest();
        restSecondInFuture = restDuration;
        final String actionIndex;
        // Picks the label and the first/last flags. With actionCount 7, index 0 is "first", 1 to 5
        // are "next", and 6 or above is "last". With a single action, index 0 still takes the
        // first branch.
        if (currentActionIndex == 0) {
            actionIndex = getString(R.string.first_action);
            actionVideoView.playRestAction(actionEntity, this, true, false);
        } else if (currentActionIndex < actionCount - 1) {
            actionIndex = getString(R.string.next_action);
            actionVideoView.playRestAction(actionEntity, this, false, false);
        } else {
            actionIndex = getString(R.string.last_action);
            actionVideoView.playRestAction(actionEntity, this, false, true);
        }

        actionIndexTextView.setText(actionIndex);
        partAndNameTextView.setText(actionEntity.getPart() + " : " + actionEntity.getAction_name());
        // Removes "<br/>" tags from the description before it is displayed.
        descTextView.setText(actionEntity.getDesc().replace("<br/>", ""));

        // Shows the full rest length at the start; onActionProgressUpdate counts this text down.
        addRestTimeButton.setText(restDuration + "  " + getAddTimeTitle());

    }

    /**
     * 休息结束
     */
    public void restFinish() {
        // Stops playback before the listener is told, and the listener receives the index of the
        // action that rested.
        actionVideoView.stopAction();

        if (listener != null) {
            listener.onRestFinish(currentActionIndex);
        }
        actionVideoView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        // Only a visible fragment with no "stop" child fragment showing pauses here. The pause
        // lets startRest resume rather than restart when the fragment comes back.
        if (isHidden()) {
            return;
        }
        final Fragment exitTrainFragment = getChildFragmentManager().findFragmentByTag("stop");
        if (exitTrainFragment != null && exitTrainFragment.isVisible()) {
            return;
        }
        actionVideoView.pauseAction();

    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        // A hidden fragment skips stopping the video when its view is destroyed.
        if (isHidden()) {
            return;
        }
        actionVideoView.stopAction();
    }

    public void onBackPressed() {
        // Playback is paused while the dialog is open. Confirming or cancelling resumes it, and
        // the negative button stops it and finishes the activity.
        actionVideoView.pauseAction();
        showStopDialog();
    }

    private void showStopDialog() {
        final BaseRestFragment self = this;
        new MaterialDialog.Builder(getActivity())
                .title("终止训练?")
                .content("胜利就在眼前了,别放弃")
                .cancelable(true)
                .positiveText("坚持下去")
                .positiveColorRes(R.color.app_primary_color)
                .negativeText("终止")
                .negativeColorRes(R.color.text_color_content)
                .onPositive((dialog, which) -> {
                    self.actionVideoView.resumeAction();
                    dialog.dismiss();
                })
                .onNegative((dialog, which) -> {
                    self.actionVideoView.stopAction();
                    self.getActivity().finish();
                    dialog.dismiss();
                })
                .cancelListener(dialog -> self.actionVideoView.resumeAction())
                .build()
                .show();


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addRestTimeButton) {
            // Adds at most 10 seconds and never goes past the cap. With 20 elapsed and 25
            // remaining the room is 15, so 10 s (10000 ms) is added. With 20 and 35 the room is 5,
            // so 5 s is added. With a sum of 60 or more, only the tip is shown.
            if ((restEscapeSecond + restSecondInFuture) < MAX_REST_DURATION) {
                int seconds = MAX_REST_DURATION - restEscapeSecond - restSecondInFuture;
                seconds = seconds > 10 ? 10 : seconds;
                actionVideoView.addRestTime(seconds * 1000);
            } else {
                Toast.makeText(getActivity(), getMaxTimeTip(), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.startTrainButton) {
            // Skipping the rest goes through the same path as the countdown finishing on its own.
            onActionFinished(0);
        } else if (view.getId() == R.id.showDescButton) {
            // The show button and the description panel swap visibility; tapping the panel swaps
            // them back.
            showDescButton.setVisibility(View.INVISIBLE);
            actionDescLinearLayout.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.actionDescLinearLayout) {
            actionDescLinearLayout.setVisibility(View.GONE);
            showDescButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.exitImageView) {
            onBackPressed();
        }
    }

    /** 训练界面layout */
    public abstract int getContentLayout();

    /** 实际休息时间标题 */
    public abstract String getAddTimeTitle();

    /** 休息时间已达最大值tip */
    public abstract String getMaxTimeTip();

    /**
     * Receives the flat index of the action whose rest just ended.
     */
    public interface OnRestFinishListener {
        void onRestFinish(int actionIndex);
    }

    @Override
    public void onActionProgressUpdate(int second) {
        // Moves one second from remaining to elapsed. The label shows restDuration minus second,
        // so a rest of 30 at second 12 displays 18.
        restEscapeSecond++;
        restSecondInFuture--;
        addRestTimeButton.setText(restDuration - second + "  " + getAddTimeTitle());
    }

    @Override
    public void onActionFinished(int actionCount) {
        restFinish();
    }

    @Override
    public void onActionCountRest(int second) {
        // Replaces both the total and the remaining seconds with the new value, and leaves the
        // elapsed count unchanged.
        restDuration = second;
        restSecondInFuture = restDuration;
    }
}
