/*
 * Previews one action of a workout. It reads the workout, a flat action index and an orientation
 * from its arguments, inflates a landscape or portrait layout, and shows the action's video, name,
 * description and a level-and-parts summary. When the video file is not on the device, it shows a
 * loading view and asks the presenter to download it. On success, playback starts only if that
 * action is still the one shown. The presenter is attached in onCreateView and detached in
 * onDestroyView, where playback is also stopped.
 */
package com.echo.workout.fragment.workout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.action.view.ActionVideoView;
import com.echo.workout.adapter.ActionAdapter;
import com.echo.workout.constant.Constant;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.ui.presenter.ActionPreviewFragmentPresenter;
import com.echo.workout.ui.viewinterface.ActionPreviewFragmentView;
import com.echo.workout.utils.MediaFileUtil;
import com.echo.workout.view.LoadingView;

public class ActionPreviewFragment extends Fragment implements ActionPreviewFragmentView {
    private int currentActionIndex;
    private ActionVideoView player;
    private WorkoutInfo workoutInfo;
    /**
     * Stays -1 until onCreate reads the argument. A value of 0 selects the landscape layout; any
     * other value selects portrait.
     */
    private int orientation = -1;
    private TextView descTextView;
    private TextView actionNameTextView;
    private TextView actionSummaryTextViw;
    private WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo;
    private ActionPreviewFragmentPresenter actionPreviewFragmentPresenter;
    private LoadingView loadingView;

    public static Fragment newInstance(WorkoutInfo workoutInfo, int previewActionIndex, int orientation) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.PREVIEW_ACTION_INDEX, previewActionIndex);
        bundle.putSerializable("workout", workoutInfo);
        bundle.putInt("orientation", orientation);
        Fragment fragment = new ActionPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // 0 表示横屏
        if (orientation == 0) {
            rootView = inflater.inflate(R.layout.fragment_action_preview_land, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_action_preview_port, container, false);
        }

        player = (ActionVideoView) rootView.findViewById(R.id.video_preview);
        descTextView = (TextView) rootView.findViewById(R.id.descTextView);
        actionNameTextView = (TextView) rootView.findViewById(R.id.actionNameTextView);
        actionSummaryTextViw = (TextView) rootView.findViewById(R.id.actionSummaryTextView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);

        actionPreviewFragmentPresenter = new ActionPreviewFragmentPresenter();
        actionPreviewFragmentPresenter.attachView(this);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {

            currentActionIndex = bundle.getInt(Constant.PREVIEW_ACTION_INDEX, 0);
            // A missing key yields 0, which onCreateView treats as landscape.
            orientation = bundle.getInt("orientation", 0);
            workoutInfo = (WorkoutInfo) bundle.getSerializable("workout");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and presenter that previewAction uses already
        // exist.
        previewAction(currentActionIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionPreviewFragmentPresenter.detachView();
        if (player.isPlaying()) {
            player.stopAction();
        }
    }

    public void previewAction(int index) {
        // ActionAdapter splits the flat index into a category index and a position within that
        // category; together these select the action.
        int categoryIndex = ActionAdapter.positionToCategoryIndex(workoutInfo.getData().getActions(), index);
        int indexInCategory = ActionAdapter.positionToPositionInCategory(workoutInfo.getData().getActions(), index);
        actionInfo = workoutInfo.getData().getActions().get(categoryIndex).getCourseActions().get(indexInCategory);

        // A video already on the device plays at once. setZOrderOnTop draws the player's surface
        // above the window.
        if (MediaFileUtil.exists(getActivity(), actionInfo.getVideo_url())) {
            player.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            player.playPreviewAction(actionInfo);
            player.setZOrderOnTop(true);
        } else {
            // Playback now waits for onDownloadActionVideoSuccess.
            player.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            actionPreviewFragmentPresenter.downloadWorkoutAction(getActivity(), actionInfo);
        }

        // Only the literal <br/> tag is removed; any other markup in the description stays as
        // text.
        descTextView.setText(actionInfo.getDesc().replace("<br/>", ""));
        actionNameTextView.setText(actionInfo.getAction_name());
        // Each part becomes " part、", so parts A and B give " A、 B、", and dropping the last
        // character yields " A、 B". A null or empty list gives an empty string.
        String str = "";
        if (actionInfo.getParts() != null) {
            for (String part : actionInfo.getParts()) {
                str = str + " " + part + "、";
            }
        }
        String partStr = "";
        if (!TextUtils.isEmpty(str)) {
            partStr = str.substring(0, str.length() - 1);
        }
        actionSummaryTextViw.setText(getString(R.string.action_summary, actionInfo.getLevel(), partStr));
    }

    @Override
    public void onDownloadActionVideoSuccess(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity courseActions) {
        // The loading view is visible only while a download is awaited, so a success report for an
        // action that is already playing is ignored.
        if (loadingView.getVisibility() == View.VISIBLE) {
            // This is a reference comparison: if previewAction has since moved to another action,
            // a finished download for the old one does not start playback.
            if (courseActions == actionInfo) {
                player.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                player.playPreviewAction(actionInfo);
                player.setZOrderOnTop(true);
            }
        }
    }

    @Override
    public void onDownloadActionVideoFail(String videoUrl) {
        // not show error
    }
}
