/*
 * Rest between two actions. On top of the base countdown it shows the action just done
 * (currentActionIndex - 1) and offers easy and hard checkboxes that clicks keep mutually
 * exclusive. When rest ends, a "hard" choice adds that action's name to
 * TrainActivity.tooHardActions. The measured rest time and the difficulty level are then written
 * to the record database. The host must be a TrainActivity, and currentActionIndex must be at
 * least 1, since the previous action is looked up.
 */
package com.echo.workout.fragment.workout.train;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.WorkoutKit;
import com.echo.workout.activity.workout.train.TrainActivity;
import com.echo.workout.db.RecordsDB;
import com.echo.workout.model.WorkoutInfo;

public class RestFragment extends BaseRestFragment {

    private CheckBox easyRadioButton;
    private CheckBox hardRadioButton;

    private TextView preActionPartAndNameTextView;
    private TextView preActionIndexTextView;

    /**
     * A separate cache from the base class's own private one; the first call builds through super,
     * which caches as well.
     */
    private View view;

    /**
     * Wall-clock time when rest() last began. A resumed rest does not call rest(), so pauses count
     * toward the recorded time.
     */
    private long restStartAt;

    public RestFragment() {
    }

    private static final String TAG = "RestFragment";

    public static Fragment newInstance(WorkoutInfo workoutInfo, int actionIndex) {
        Bundle arg = new Bundle();
        arg.putSerializable("workout", workoutInfo);
        arg.putInt("startActionIndex", actionIndex);
        final Fragment fragment = new RestFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public String getAddTimeTitle() {
        return getString(R.string.rest_add_time_title);
    }

    @Override
    public String getMaxTimeTip() {
        return getString(R.string.max_rest_duration);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        final View preAction = view.findViewById(R.id.preAction);
        preActionPartAndNameTextView = (TextView) preAction.findViewById(R.id.partAndNameTextView);
        preActionIndexTextView = (TextView) preAction.findViewById(R.id.actionIndexTextView);

        // Labels the extra block as the previous action, while the inherited block shows the next
        // one.
        preActionIndexTextView.setText(getString(R.string.pre_action));

        easyRadioButton = (CheckBox) view.findViewById(R.id.easyLevelRadioButton);
        hardRadioButton = (CheckBox) view.findViewById(R.id.hardLevelRadioButton);
        easyRadioButton.setOnClickListener(this);
        hardRadioButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected void init() {
        super.init();
        // Casts the host to TrainActivity and reads the previous action, so index 0 would look up
        // -1.
        WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionEntity = ((TrainActivity) getActivity()).getActionEntity(currentActionIndex - 1);
        preActionPartAndNameTextView.setText(actionEntity.getPart() + " : " + actionEntity.getAction_name());
    }

    @Override
    public void rest() {
        // Timestamp taken before the base class starts playback, so the measured span covers the
        // whole countdown.
        restStartAt = System.currentTimeMillis();
        super.rest();
    }

    @Override
    public void restFinish() {
        super.restFinish();

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Level 1 means the hard box was checked.
        if (getDifficultLevel() == 1) {
            ((TrainActivity) activity).tooHardActions.add(((TrainActivity) activity).getActionEntity(currentActionIndex - 1).getAction_name());
        }
        final int recordId = ((TrainActivity) activity).getRecordId();
        // A record id of 0 is taken to mean there is no record, so nothing is written.
        if (recordId == 0) {
            return;
        }
        try {

            // The rest time is stored in milliseconds: a rest begun at T and finished at T+45300
            // stores 45300.
            RecordsDB.getInstance(WorkoutKit.getInstance()).updateActionDetailRecordRestTime(recordId, System.currentTimeMillis() - restStartAt);

            RecordsDB.getInstance(WorkoutKit.getInstance()).updateActionDetailRecordDifficult(recordId, getDifficultLevel());

        } catch (Exception e) {
            // Database failures are only logged, so the rest still finishes and the listener has
            // already been told.
            Log.e(TAG, "update record error");
            e.printStackTrace();
        }
    }

    private int getDifficultLevel() {

        // Returns 2 for easy, 1 for hard and 0 for neither; if both were checked, easy would win.
        return easyRadioButton.isChecked() ? 2 : (hardRadioButton.isChecked() ? 1 : 0);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_train_rest;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the shared buttons first. Then checking one difficulty box clears
        // the other.
        super.onClick(view);
        final int id = view.getId();
        if (id == R.id.easyLevelRadioButton) {
            hardRadioButton.setChecked(false);
        } else if (id == R.id.hardLevelRadioButton) {
            easyRadioButton.setChecked(false);
        }
    }
}
