/*
 * Runs one training screen: it steps through a workout's course actions by index, plays each one
 * in the action video view, and keeps a count-up timer and two progress displays in step with it.
 * init sizes the course bar. onResume and onHiddenChanged then call startTrain, which either
 * resumes a paused video and timer or calls train to load the action supplied by the host
 * TrainActivity. Progress callbacks from the video view advance both bars. When an action ends,
 * finishAction records it in RecordsDB, saves the next index to preferences unless
 * isMajiaxianWorkout is set, and hands control to the finish listener. Pause state lives in
 * isTrainPause and isPauseViewShowing, and the static workoutEscapedMillis is shared by every
 * instance, so the workout total carries across fragments.
 */
package com.echo.workout.fragment.workout.train;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.common.ui.base.MvpView;
import com.echo.workout.R;
import com.echo.workout.WorkoutKit;
import com.echo.workout.action.view.ActionVideoView;
import com.echo.workout.activity.workout.TrainMusicControlActivity;
import com.echo.workout.activity.workout.WorkoutPreviewActivity;
import com.echo.workout.activity.workout.train.TrainActivity;
import com.echo.workout.config.Config;
import com.echo.workout.constant.Constant;
import com.echo.workout.db.RecordsDB;
import com.echo.workout.helper.MediaHelper;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.utils.CountDownTimerWithPause;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.TimeUtil;
import com.echo.workout.view.DonutProgress;
import com.echo.workout.view.SectionProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "activity_train_ex")
public class TrainFragment extends Fragment implements ActionVideoView.ActionProgressListener, MvpView {
    private static final String TAG = "cm_TrainFragment";

    @ViewById(resName = "actionNameTextView")
    TextView actionNameTextView;

    @ViewById(resName = "actionEscapeTextView")
    TextView actionEscapeTextView;

    @ViewById(resName = "workout_escaped_time_textView_in_pause_view")
    TextView workoutEscapedMillisTextViewInPauseView;

    @ViewById(resName = "workout_escaped_time_textView")
    TextView workoutEscapedMillisTextView;

    @ViewById(resName = "courseProgressBar")
    ProgressBar courseProgressBar;

    @ViewById(resName = "actionVideoView")
    ActionVideoView actionVideoView;

    @ViewById(resName = "donut_progress")
    DonutProgress actionDonutProgress;

    @ViewById(resName = "trainPauseView")
    View trainPauseView;

    @FragmentArg
    WorkoutInfo workoutInfo;

    /**
     * Zero-based position in the flattened list of all course actions across every action group,
     * in the same order init walks them.
     */
    @FragmentArg
    int currentActionIndex;

    /**
     * Toggled by pauseAction and resumeAction and set by onPause; onBackPressed reads it to choose
     * between pausing and resuming.
     */
    public boolean isTrainPause = false;

    @FragmentArg
    boolean isMajiaxianWorkout;

    /**
     * Total number of course actions, summed in init; finishAction compares the next index against
     * it to detect the last action.
     */
    private int actionCount;
    /**
     * Wall-clock time taken when train starts playback, saved as the start time of the action's
     * record.
     */
    private long actionStartAt;

    private CountDownTimerWithPause actionDurationCountDownTimerWithPause;
    /**
     * Starts at 1, and init adds the section sizes of every action before currentActionIndex.
     */
    private int courseCurrentProgress = 1;
    private int actionProgress = 1;
    /**
     * Elapsed time of the current action, written by each timer tick so that train can restart the
     * timer from that point.
     */
    private long actionEscapedMillis = 0;

    public static long workoutEscapedMillis;

    private OnActionTrainFinishListener listener;

    private WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity currentActionsEntity;
    private MediaHelper mediaHelper;
    private WorkoutKit application;

    private OnRecordInsertListener onRecordInsertListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        application = WorkoutKit.getInstance();
        // The duration is Long.MAX_VALUE with a 1000 ms interval, so the timer works as a count-up
        // clock, and onTick adds that interval to the workout total.
        actionDurationCountDownTimerWithPause = new ActionDurationCountDownTimer(Long.MAX_VALUE, 1000);

        // Cache directory on external storage, passed to the music control screen together with
        // the song names.
        bgMusicBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR;

        /** 背景音乐 **/
        musics = new ArrayList<>();
        // Only entries starting with "http" are kept, and only the part after the last '/', so a
        // URL ending in "/music/run.mp3" adds "run.mp3".
        if (workoutInfo.getData().getBg_music() != null)
            for (String bgMusicUrl : workoutInfo.getData().getBg_music()) {
                if (bgMusicUrl.startsWith("http")) {
                    String musicName = bgMusicUrl.substring(bgMusicUrl.lastIndexOf('/') + 1);
                    musics.add(musicName);
                }
            }
        System.gc();
    }

    /**
     * Required by the listener interface and left empty.
     */
    @Override
    public void onActionCountRest(int rest) {
    }

    /**
     * Each course action becomes one section of the course bar, and max is the sum of all
     * sections. For example, sections of 30, 10 and 20 with currentActionIndex 2 give max 60 and a
     * starting progress of 1+30+10 = 41.
     */
    @AfterViews
    void init() {
        List<Integer> sectionMax = new ArrayList<>();
        List<WorkoutInfo.DataEntity.ActionsEntity> actionsEntityList = workoutInfo.getData().getActions();
        int index = 0;
        int max = 0;
        for (int i = 0; i < actionsEntityList.size(); i++) {
            WorkoutInfo.DataEntity.ActionsEntity actionsEntity = actionsEntityList.get(i);
            actionCount += actionsEntity.getCourseActions().size();
            for (WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity courseActionsEntity : actionsEntity.getCourseActions()) {
                // Silence and BPM play types are measured by duration; every other type is
                // measured by its times count. train and the donut use the same rule.
                int courseActionSectionMax = courseActionsEntity.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_SILENCE
                        || courseActionsEntity.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_BPM ?
                        courseActionsEntity.getDuration() : courseActionsEntity.getTimes();
                max += courseActionSectionMax;
                // Only actions before the current index count, so a workout reopened mid-way
                // starts the bar at the right place.
                if (index < currentActionIndex) {
                    courseCurrentProgress += courseActionSectionMax;
                }
                sectionMax.add(courseActionSectionMax);
                index++;
            }
        }
        courseProgressBar.setMax(max);
        courseProgressBar.setProgress(courseCurrentProgress);
        ((SectionProgressBar) courseProgressBar).setSectionProgresses(sectionMax);
        mediaHelper = MediaHelper.getInstance();
    }

    private void startTrain() {
        Log.e(TAG, "startTrain " + currentActionIndex);
        // While the user's pause overlay is up, lifecycle events must not restart playback; only
        // the resume buttons or the dialog clear this flag.
        if (isPauseViewShowing) return;
        // A paused video carries on from where it stopped together with the timer; otherwise train
        // starts the current action from the beginning.
        if (actionVideoView.isPaused()) {
            actionDurationCountDownTimerWithPause.resume();
            actionVideoView.resumeAction(this);
        } else train();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // A hidden fragment does not start; onHiddenChanged starts it when it is shown.
        if (isHidden()) {
            return;
        }
        startTrain();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged " + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startTrain();
        }
    }

    public void train() {
        // The fragment must be hosted by TrainActivity, which supplies the action entity for the
        // index.
        currentActionsEntity = ((TrainActivity) getActivity()).getActionEntity(currentActionIndex);
        actionEscapeTextView.setText(TimeUtil.timeMillisToString(actionEscapedMillis));
        workoutEscapedMillisTextView.setText(TimeUtil.timeMillisToString(workoutEscapedMillis));
        workoutEscapedMillisTextViewInPauseView.setText(TimeUtil.timeMillisToString(workoutEscapedMillis));
        // The timer restarts from the stored elapsed time rather than zero, so reloading an action
        // keeps its clock.
        actionDurationCountDownTimerWithPause.startAt(actionEscapedMillis);
        actionDonutProgress.setProgress(actionProgress);
        if (currentActionsEntity.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_SILENCE
                || currentActionsEntity.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_BPM) {
            actionDonutProgress.setMax(currentActionsEntity.getDuration());
            actionDonutProgress.setSuffixText("/" + currentActionsEntity.getDuration());
        } else {
            actionDonutProgress.setMax(currentActionsEntity.getTimes());
            actionDonutProgress.setSuffixText("/" + currentActionsEntity.getTimes());
        }
        actionVideoView.playTrainAction(currentActionsEntity, this);
        // Taken after playback is requested and used as the record's start time in finishAction.
        actionStartAt = System.currentTimeMillis();
    }

    @Click(resName = "videoContainerRelativeLayout")
    public void pause(View view) {
        pauseAction();
    }

    @Click(resName = {"playImageButton", "trainPauseView"})
    public void resume(View view) {
        resumeAction();
    }

    public void onBackPressed() {
        if (!isTrainPause) pauseAction();
        else resumeAction();
    }

    /**
     * Exceptions from the video view are swallowed, so the overlay, sound and timer still pause.
     */
    private void pauseAction() {
        try {
            if (actionVideoView.isPlaying()) {
                actionVideoView.pauseAction();
            }
        } catch (Exception e) {
        }
        // Relies on currentActionsEntity having been set by train.
        actionNameTextView.setText(currentActionsEntity.getAction_name());
        trainPauseView.setVisibility(View.VISIBLE);
        mediaHelper.playSoundInSoundPool("pause.mp3");
        isTrainPause = true;
        // Unlike onPause, this sets isPauseViewShowing, which keeps startTrain from resuming on
        // its own.
        isPauseViewShowing = true;
        actionDurationCountDownTimerWithPause.pause();
    }

    /**
     * Both flags are cleared and the timer is resumed even if resuming the video throws.
     */
    private void resumeAction() {
        try {
            trainPauseView.setVisibility(View.GONE);
            actionVideoView.resumeAction(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isTrainPause = false;
        isPauseViewShowing = false;
        actionDurationCountDownTimerWithPause.resume();
    }

    /**
     * Only isTrainPause is set here, so the next onResume passes the startTrain guard and resumes
     * the video and timer automatically.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        if (isHidden()) {
            return;
        }
        actionVideoView.pauseAction();
        actionDurationCountDownTimerWithPause.pause();
        isTrainPause = true;
    }


    /**
     * Skipped while hidden; otherwise playback stops, and the timer is cancelled and set to null.
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        if (isHidden()) {
            return;
        }
        actionVideoView.stopAction();
        actionDurationCountDownTimerWithPause.cancel();
        actionDurationCountDownTimerWithPause = null;
    }


    @Click(resName = "exitImageView")
    public void showStopDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("终止训练?").content("胜利就在眼前了,别放弃")
                .cancelable(true).positiveText("坚持下去").positiveColorRes(R.color.app_primary_color)
                .negativeText("终止").negativeColorRes(R.color.text_color_content)
                .onPositive((dialog, which) -> {
                    resumeAction();
                    dialog.dismiss();
                }).onNegative((dialog, which) -> {
            stopTrain();
            dialog.dismiss();
        }).cancelListener(dialog -> resumeAction()).build().show();
        // The timer stays paused while the dialog is open. "坚持下去" and cancelling the dialog
        // resume both video and timer, and "终止" finishes the activity.
        actionDurationCountDownTimerWithPause.pause();
    }

    private String bgMusicBasePath;
    private List<String> musics;

    @Click(resName = "audioImageButton")
    public void audioVolumeControl() {
        Intent intent = new Intent(getActivity(), TrainMusicControlActivity.class);
        // The cast holds because onCreate creates musics as an ArrayList.
        intent.putStringArrayListExtra("songs", (ArrayList<String>) musics);
        intent.putExtra(Constant.BG_MUSIC_BASE_PATH, bgMusicBasePath);
        startActivity(intent);
    }

    /**
     * Clears the overlay flag, stops the video and timer, then finishes the host activity; the
     * "终止" dialog button calls this.
     */
    public void stopTrain() {
        isPauseViewShowing = false;
        actionVideoView.stopAction();
        actionDurationCountDownTimerWithPause.cancel();
        getActivity().finish();
    }

    /**
     * onActionFinish receives the index of the next action to play; onTrainFinish follows the last
     * action.
     */
    public interface OnActionTrainFinishListener {
        void onActionFinish(int nextActionIndex);

        void onTrainFinish();
    }


    public void setOnRecordInsertListener(OnRecordInsertListener onRecordInsertListener) {
        this.onRecordInsertListener = onRecordInsertListener;
    }

    public interface OnRecordInsertListener {
        void onRecordInsertListener(int id);
    }

    public boolean isPauseViewShowing = false;

    /**
     * Keeps its own copy of the interval because onTick adds it to the workout total.
     */
    private class ActionDurationCountDownTimer extends CountDownTimerWithPause {

        private long countDownInterval;

        public ActionDurationCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onTick(long millisElapsed, long millisUntilFinished) {
            // The first argument is the elapsed millis, stored so that train() can restart the
            // timer from the same point with startAt.
            actionEscapedMillis = millisElapsed;
            // The workout total grows by the fixed interval on each tick rather than by measured
            // time.
            workoutEscapedMillis += countDownInterval;
            actionEscapeTextView.setText(TimeUtil.timeMillisToString(millisElapsed));
            workoutEscapedMillisTextView.setText(TimeUtil.timeMillisToString(workoutEscapedMillis));
            workoutEscapedMillisTextViewInPauseView.setText(TimeUtil.timeMillisToString(workoutEscapedMillis));
        }

        @Override
        public void onFinish() {
            actionEscapedMillis = 0L;
        }
    }

    @Click(resName = "introImageButton")
    public void showActionInfo() {
        WorkoutPreviewActivity.start(getActivity(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, workoutInfo, currentActionIndex);
    }

    public void setOnActionTrainFinishListener(OnActionTrainFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the action, writes its record, then advances the index and notifies the listener;
     * onActionFinished resets per-action state only after this returns.
     */
    private void finishAction() {
        actionVideoView.stopAction();
        actionDurationCountDownTimerWithPause.cancel();
        // The workout flag is stored in the record as 1 or 0.
        int isRecoveryWorkout = isMajiaxianWorkout ? 1 : 0;
        WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionsEntity = ((TrainActivity) getActivity()).getActionEntity(currentActionIndex);
        try {
            RecordsDB recordsDB = RecordsDB.getInstance(WorkoutKit.getInstance());
            // The user id comes from preferences, defaulting to "0". A failed insert is only
            // logged, so the workout still advances.
            int id = recordsDB.insertActionDetailRecord(PreferencesUtils.getString(getActivity(), "uid", "0")
                    , workoutInfo.getData().getDay(), actionStartAt, System.currentTimeMillis(), actionsEntity.getAction_id(), actionsEntity.getTimes()
                    , 0, actionsEntity.getPart(), 0, isRecoveryWorkout);
            if (onRecordInsertListener != null) {
                onRecordInsertListener.onRecordInsertListener(id);
            }
        } catch (Exception e) {
            Log.e(TAG, "insert record error");
            e.printStackTrace();
        }
        // Pre-increment: with actionCount 5 and index 4, the new index is 5, which is not less
        // than 5, so the training-finished branch runs.
        if (++currentActionIndex < actionCount) {
            if (!isMajiaxianWorkout) {
                PreferencesUtils.putInt(getActivity(), Constant.WORKOUT_CURRENT_ACTION_INDEX, currentActionIndex);
                // The saved index and timestamp let a later session resume at the next action.
                PreferencesUtils.putLong(getActivity(), Constant.WORKOUT_CURRENT_ACTION_MILLIS, System.currentTimeMillis());
            }
            if (listener != null)
                listener.onActionFinish(currentActionIndex);
        } else {
            // The index wraps to 0, and preferences get -1 in place of an index.
            currentActionIndex = 0;
            if (!isMajiaxianWorkout) {
                PreferencesUtils.putInt(getActivity(), Constant.WORKOUT_CURRENT_ACTION_INDEX, -1);
            }
            if (listener != null)
                listener.onTrainFinish();
        }
    }

    /**
     * The donut shows the reported value directly, while the course bar moves one unit per report,
     * matching the section sizes built in init.
     */
    @Override
    public void onActionProgressUpdate(int progress) {
        actionProgress = progress;
        actionDonutProgress.setProgress(actionProgress);
        courseCurrentProgress++;
        courseProgressBar.setProgress(courseCurrentProgress);
    }

    @Override
    public void onActionFinished(int actionCount) {
        finishAction();
        actionProgress = 1;
        actionEscapedMillis = 0;
        courseCurrentProgress++;
        courseProgressBar.setProgress(courseCurrentProgress);
    }
}
