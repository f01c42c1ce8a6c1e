/*
 * Rest-screen variant with the prepare layout and its own max-duration tip, while all countdown
 * behaviour comes from BaseRestFragment.
 */
package com.echo.workout.fragment.workout.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.echo.workout.R;
import com.echo.workout.model.WorkoutInfo;

public class PrepareFragment extends BaseRestFragment {
    public PrepareFragment() {
    }

    /**
     * These argument keys must match the ones BaseRestFragment.onCreate reads; actionIndex becomes
     * currentActionIndex.
     */
    public static Fragment newInstance(WorkoutInfo workoutInfo, int actionIndex) {
        Bundle arg = new Bundle();
        arg.putSerializable("workout", workoutInfo);
        arg.putInt("startActionIndex", actionIndex);
        final Fragment fragment = new PrepareFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_train_prepare;
    }

    @Override
    public String getAddTimeTitle() {

        return getString(R.string.rest_add_time_title);
    }

    @Override
    public String getMaxTimeTip() {
        return getString(R.string.max_prepare_duration);
    }

}
