/*
 * Plays a workout action's video from the local video cache and tracks the action's progress,
 * either by counting video loops as repetitions or by running a pausable countdown, reporting to
 * an ActionProgressListener and driving a matching voice-prompt audio. A preview plays only the
 * video, with no audio or timer. A rest action uses RestActionAudio and a countdown of the rest
 * seconds. A training action picks count, beat or silent timing from its play type. pauseAction,
 * resumeAction and stopAction act on the audio, the timer and the player together, and onPrepared
 * also checks isPaused so a video that finishes preparing during a pause stays paused.
 */
package com.echo.workout.action.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;

import com.echo.workout.action.audio.ActionAudio;
import com.echo.workout.action.audio.BpmActionAudio;
import com.echo.workout.action.audio.CountActionAudio;
import com.echo.workout.action.audio.CountDownActionAudio;
import com.echo.workout.action.audio.RestActionAudio;
import com.echo.workout.config.Config;
import com.echo.workout.constant.Constant;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.utils.CountDownTimerWithPause;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.view.VideoView;

import java.io.File;

/**
 * 训练中的动作的视频组件，支持动作进度的回调。
 * 带进度的动作，可以暂停，继续。
 */
public class ActionVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
                                                          MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
    private static final String TAG = "cm_ActionVideoView";
    private Context context;
    private String videoName;
    private WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo;
    private ActionProgressListener actionProgressListener;
    /**
     * Built anew by each startCountDown and left null when the action has no timed mode;
     * stopAction cancels it and sets it back to null.
     */
    private CountDownTimerWithPause countDownTimerWithPause;
    /**
     * Written on every tick, and set to 0 on finish and on stop; addRestTime adds the extra rest
     * to this value.
     */
    private long millisUntilFinished;
    private RestActionAudio restActionAudio;
    private CountActionAudio countActionAudio;
    private BpmActionAudio bpmActionAudio;
    private boolean isPreview;
    private boolean isRest;
    /**
     * The audio currently in use, or null for a preview, a silent action, or a video with its own
     * sound; pause, resume and stop reach the audio only through this field.
     */
    private ActionAudio actionAudio;
    /**
     * The 1-based repetition number in count mode, advanced once for each completed video loop.
     */
    private int currentCount = 1;
    private int maxCount;
    /**
     * Read once in init: 0 restarts the same player on completion, and any other value reloads the
     * video file.
     */
    private int mode = 0;   //播放方式
    /**
     * When positive, onPrepared seeks here once and then resets it to 0.
     */
    private int position = 0;   //播放位置
    private boolean isPaused = false;
    // Preferences hold their listeners weakly, so the view keeps its own.
    private SharedPreferences.OnSharedPreferenceChangeListener volumeListener;

    public ActionVideoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ActionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ActionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Returns early in the layout editor, so it neither reads nor registers preferences there.
     */
    private void init(){
        if(isInEditMode()){
            return;
        }

        mode = PreferencesUtils.getInt(context,Constant.LOOP_MODE,0);
        //监听 commandVolume 的变化，并更新视频音量
        context.getSharedPreferences(Config.PREFERENCE_NAME,Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(volumeListener = (sharedPreferences, key) -> {
            if (key.equals(Constant.COMMAND_VOLUME)){
                float changedVoice = PreferencesUtils.getFloat(context,Constant.COMMAND_VOLUME,Constant.COMMAND_DEFAULT_VOLUME);
                ActionVideoView.this.setVolume(changedVoice,changedVoice);
            }
        });
    }

    /**
     * getDefaultSize with a minimum of 0 takes the size the parent offers (0 when unspecified), so
     * the view fills its slot whatever the video's aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                             getDefaultSize(0, heightMeasureSpec));
    }

    public void playPreviewAction(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo){
        playAction(actionInfo,true,null,false,false,false);
    }

    public void playTrainAction(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo,
                                ActionProgressListener actionProgressListener){
        playAction(actionInfo,false,actionProgressListener,false,false,false);
    }

    public void playRestAction(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity restInfo,
                               ActionProgressListener actionProgressListener, boolean timePrompt, boolean respondPrompt){
        playAction(restInfo,false,actionProgressListener,true,timePrompt,respondPrompt);
    }

    /**
     * The action, mode and listener are stored before any audio or timer starts, so their
     * callbacks see the new values.
     */
    private void playAction(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo, boolean isPreview,
                            ActionProgressListener actionProgressListener, boolean isRest,
                            boolean timePrompt, boolean respondPrompt){
        this.actionInfo = actionInfo;
        this.isPreview = isPreview;
        this.actionProgressListener = actionProgressListener;
        this.isRest = isRest;
        // Every action starts muted; only a training action whose video carries its own sound
        // (build_in_audio 1) is unmuted below.
        setVolume(0, 0);
        // Cleared so that pause, resume and stop no longer reach the previous action's audio
        // through this field.
        actionAudio = null;
        if(!isPreview){
            if(isRest){//是休息动作
             if(restActionAudio == null){
                restActionAudio = new RestActionAudio();
             }
             actionAudio = restActionAudio;
             restActionAudio.play(actionInfo,timePrompt,respondPrompt);
             // The rest length is in seconds, so 30 becomes a 30000 ms countdown.
             startCountDown(actionInfo.getRest() * 1000);
            } else {    //是训练动作
                float changedVoice = PreferencesUtils.getFloat(context,Constant.COMMAND_VOLUME,Constant.COMMAND_DEFAULT_VOLUME);
                int buildInAudio = actionInfo.getBuild_in_audio();
                if(buildInAudio == 1){  //视频自带声效
                    setVolume(changedVoice, changedVoice);
                }

                // A play type outside these three cases gets the video alone, with no timer or
                // audio.
                switch (actionInfo.getPlay_type()){
                    case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_COUNT://按计数播放动作
                        // Count mode starts at repetition 1 and plays that first prompt at once;
                        // later repetitions are driven by onCompletion.
                        currentCount = 1;
                        if(buildInAudio == 0){    //视频不带声效
                            if(countActionAudio == null){
                                countActionAudio = new CountActionAudio();
                            }
                            countActionAudio.play(currentCount);
                            actionAudio = countActionAudio;
                        }
                        maxCount = actionInfo.getTimes();
                        break;
                    case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_BPM://按节拍播放动作
                        startCountDown(actionInfo.getDuration() * 1000);
                        if(buildInAudio == 0){    //视频不带声效
                            if(bpmActionAudio == null){
                                bpmActionAudio = new BpmActionAudio();
                            }
                            bpmActionAudio.play(actionInfo);
                            actionAudio = bpmActionAudio;
                        }
                        break;
                    case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_SILENCE://按持续时间播放动作
                        startCountDown(actionInfo.getDuration() * 1000);
                        break;
                }
            }
        }
        // The video is loaded in every mode, previews included.
        playActionVideo(actionInfo);
    }

    public void pauseAction(){
        if(actionAudio != null){
            actionAudio.pause();
        }
        if(countDownTimerWithPause != null) {
            countDownTimerWithPause.pause();
        }
        pause();
        isPaused = true;
    }

    /**
     * The listener is dropped first, so no progress or finish callback arrives after a stop.
     */
    public void stopAction(){
        isPaused = false;
        actionProgressListener = null;
        if(actionAudio != null){
            actionAudio.stop();
            actionAudio = null;
        }
        if(countDownTimerWithPause != null) {
            millisUntilFinished = 0;
            countDownTimerWithPause.cancel();
            countDownTimerWithPause = null;
        }
        stopPlayback();
    }

    /**
     * Does nothing unless pauseAction ran first. The view setup and listeners are reapplied before
     * the audio, the timer and the player restart.
     */
    public void resumeAction(){
        if(isPaused) {
            isPaused = false;
            setMediaController(null);
            setZOrderOnTop(false);
            requestFocus();
            setOnPreparedListener(this);
            setOnCompletionListener(this);

            if (actionAudio != null) {
                actionAudio.resume();
            }

            if (countDownTimerWithPause != null) {
                countDownTimerWithPause.resume();
            }
            start();
        }
    }

    /**
     * The new listener is stored even when the view is not paused and nothing resumes.
     */
    public void resumeAction(ActionProgressListener actionProgressListener){
        this.actionProgressListener = actionProgressListener;
        resumeAction();
    }


    /**
     * Rest mode only: the running timer is replaced by one of remaining plus extra time. For
     * example, 12000 ms left plus 10000 tells the listener and the rest audio 22 seconds and
     * starts a 22000 ms countdown, whose elapsed seconds start again from 0 and whose finish
     * reports 22.
     */
    public void addRestTime(long milliSeconds){
        if(!isRest) return;
        countDownTimerWithPause.cancel();

        if(actionProgressListener != null){
        actionProgressListener.onActionCountRest((int)((millisUntilFinished + milliSeconds)/1000));
        }

        restActionAudio.onCountDownRest((int)((millisUntilFinished + milliSeconds)/1000));
        startCountDown(millisUntilFinished + milliSeconds);
    }

    public boolean isPaused(){
        return isPaused;
    }

    private void playActionVideo(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity actionInfo) {
        String videoUrl = actionInfo.getVideo_url();
        // The file name is the text after the last '/', so ".../clips/squat.mp4" gives
        // "squat.mp4", and a URL with no slash is used whole.
        videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        setVideoFD(videoName);
        this.setOnCompletionListener(this);
        setMediaController(null);
        setZOrderOnTop(false);
        requestFocus();
        setOnPreparedListener(this);
        setOnErrorListener(this);
    }

    private void setVideoFD(String videoName) {
        Log.e(TAG, "setVideoFd " + videoName);
        // No separator is added between the cache directory constant and the file name, so that
        // constant has to end with one.
        setVideoPath(Environment.getExternalStorageDirectory().getAbsolutePath()
                     + File.separator + Config.VIDEO_CACHE_DIR + videoName);
        requestFocus();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // In loop mode 0 the finished player simply restarts; otherwise the file is set again and
        // onPrepared starts it after preparing.
        if(mode == 0 && mediaPlayer != null){
            mediaPlayer.start();
        } else {
            playActionVideo(actionInfo);
        }

        if(!isPreview && !isRest  && actionInfo != null){
            // In count mode each completed loop is one repetition. With maxCount 3, loops report 2
            // and 3, and the third loop takes the count to 4, which resets it to 1 and reports
            // onActionFinished(3) while the video keeps looping.
            if(actionInfo.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_COUNT){
                currentCount++;
                if(currentCount <= maxCount){
                    if(actionProgressListener != null){
                        actionProgressListener.onActionProgressUpdate(currentCount);
                    }
                    // In count mode this field holds either countActionAudio or null, which makes
                    // the cast hold.
                    if(actionAudio != null){
                        ((CountActionAudio)actionAudio).play(currentCount);
                    }
                } else {
                    currentCount = 1;
                    if(actionProgressListener != null){
                        actionProgressListener.onActionFinished(maxCount);
                    }
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (position > 0) {
            mediaPlayer.seekTo(position);
            position = 0;
        }
        // Playback starts and is then paused at once if a pause came in while the video was
        // preparing.
        mediaPlayer.start();
        if(isPaused) {
            mediaPlayer.pause();
        }
    }

    /**
     * Ticks every 1000 ms, and each call replaces the field with a new timer.
     */
    private void startCountDown(long milliSeconds){
        countDownTimerWithPause = new CountDownTimerWithPause(milliSeconds, 1000) {
            @Override
            public void onTick(long millisElapsed, long millisUntilFinished) {
                // Keeps the remaining time so that addRestTime can extend from it.
                ActionVideoView.this.millisUntilFinished = millisUntilFinished;
                if(actionAudio instanceof RestActionAudio) {
                    ((CountDownActionAudio)actionAudio).onCountDownUpdate((int) (millisElapsed/1000));
                }

                if(actionProgressListener != null){
                    // Seconds elapsed, e.g. 1 after the first tick of a 30000 ms countdown.
                    actionProgressListener.onActionProgressUpdate((int) (millisElapsed/1000));
                }
            }

            @Override
            public void onFinish() {
                ActionVideoView.this.millisUntilFinished = 0;
                if(actionAudio instanceof CountDownActionAudio) {
                    ((CountDownActionAudio)actionAudio).onCountDownFinish();
                }

                if(actionProgressListener != null){
                    // Reports the total seconds of this countdown, so a 45000 ms timer finishes
                    // with 45.
                    actionProgressListener.onActionFinished((int)(milliSeconds/1000));
                }
            }
        };
        countDownTimerWithPause.start();
    }

    /**
     * In count mode progress and actionCount are repetitions. In timed modes they are seconds
     * elapsed and total seconds. onActionCountRest carries the new rest length after addRestTime.
     */
    public interface ActionProgressListener{
        void onActionProgressUpdate(int progress);
        void onActionFinished(int actionCount);
        void onActionCountRest(int second);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means this view does not claim the error as handled.
        Log.e("ActionVideoView error", "what: " + what + " extra: " + extra);
        return false;
    }
}
