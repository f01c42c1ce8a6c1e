/*
 * Runs one workout session as a cycle of fragments swapped into one container: a prepare screen,
 * then a training screen for each action, with rest screens in between. The fragments call back
 * through listener interfaces. When a prepare or rest screen ends, onRestFinish builds the next
 * training screen. When an action ends, onActionFinish shows a rest screen, and when the session
 * ends, onTrainFinish reports completion and opens feedback. The workout, current index and
 * session kind survive recreation through saved state, and background music plays through a bound
 * service when enabled in preferences.
 */
package com.echo.workout.activity.workout.train;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.R;
import com.echo.workout.WorkoutKit;
import com.echo.workout.adapter.ActionAdapter;
import com.echo.workout.config.Config;
import com.echo.workout.constant.Constant;
import com.echo.workout.constant.MessageEvent;
import com.echo.workout.fragment.workout.train.BaseRestFragment;
import com.echo.workout.fragment.workout.train.PrepareFragment;
import com.echo.workout.fragment.workout.train.RestFragment;
import com.echo.workout.fragment.workout.train.TrainFragment;
import com.echo.workout.fragment.workout.train.TrainFragment_;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.service.BgMusicService;
import com.echo.workout.ui.presenter.TrainActivityPresenter;
import com.echo.workout.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class TrainActivity extends AppCompatActivity implements MvpView,
        BaseRestFragment.OnRestFinishListener,
        TrainFragment.OnActionTrainFinishListener,
        TrainFragment.OnRecordInsertListener {
    private static final String TAG = "cm_TrainActivity";
    /**
     * Id passed back by the training fragment after it inserts a record; 0 until that callback
     * fires.
     */
    private int recordId;
    private String bgMusicBasePath;
    /**
     * Holds file names, not URLs: only entries starting with http are kept, cut to the text after
     * the last slash, and played from bgMusicBasePath.
     */
    private List<String> musics;
    private TrainActivityPresenter trainActivityPresenter;
    /**
     * Names of the actions rated hard in the rests, handed to the feedback screen.
     */
    public final Set<String> tooHardActions = new LinkedHashSet<>();

    /**
     * Each extra is read back in onCreate when there is no saved state; actionIndex picks the
     * action the prepare screen starts at.
     */
    public static void start(Context context, WorkoutInfo workoutInfo, boolean isMajiaxianWorkout, int actionIndex) {
        Intent starter = new Intent(context, TrainActivity.class);
        starter.putExtra("workout", workoutInfo);
        starter.putExtra("actionIndex", actionIndex);
        starter.putExtra("isMajiaxianWorkout", isMajiaxianWorkout);
        context.startActivity(starter);
    }

    private WorkoutInfo workoutInfo;
    private int currentActionIndex;
    private PrepareFragment prepareFragment;
    private TrainFragment trainFragment;
    private Fragment currentFragment;
    private RestFragment restFragment;
    private WorkoutKit application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_test);
        application = WorkoutKit.getInstance();
        // A track's full path is this base with the file name appended.
        bgMusicBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR;
        // Volume keys then adjust music volume, and the screen stays on for the session.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int actionIndex;
        // On recreation the saved state wins over the launch intent, and startMillis is not reset,
        // so the session start time spans the recreation.
        if (savedInstanceState != null) {
            workoutInfo = (WorkoutInfo) savedInstanceState.getSerializable("workout");
            actionIndex = savedInstanceState.getInt("actionIndex", 0);
            isMajiaxianWorkout = savedInstanceState.getBoolean("isMajiaxianWorkout", false);
        } else {
            workoutInfo = (WorkoutInfo) getIntent().getSerializableExtra("workout");
            actionIndex = getIntent().getIntExtra("actionIndex", 0);
            isMajiaxianWorkout = getIntent().getBooleanExtra("isMajiaxianWorkout", false);
            application.startMillis = System.currentTimeMillis();
        }
        // Clamps an index past the end to the last action, e.g. 8 actions and index 10 gives 7.
        if (actionIndex >= workoutInfo.getWorkoutActionCount()) {
            actionIndex = workoutInfo.getWorkoutActionCount() - 1;
        }
        currentActionIndex = actionIndex;
        musics = new ArrayList<>();
        if (workoutInfo.getData().getBg_music() != null) {
            for (String musicPath : workoutInfo.getData().getBg_music()) {
                // e.g. an entry ending in /music/run.mp3 adds run.mp3; entries not starting with
                // http are skipped.
                if (musicPath.startsWith("http")) {
                    String filename = musicPath.substring(musicPath.lastIndexOf('/') + 1);
                    musics.add(filename);
                }
            }
        }
        // Music is on unless turned off; the bound flag is set when the bind is requested, so
        // onDestroy knows to unbind.
        if (PreferencesUtils.getBoolean(this, Constant.BG_MUSIC_ENABLED, true)) {
            Intent startIntent = new Intent(this, BgMusicService.class);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bgMusicServiceBound = true;
        }
        trainActivityPresenter = new TrainActivityPresenter();
        trainActivityPresenter.attachView(this);
        // The static elapsed-time counter shared with TrainFragment restarts at zero on every
        // create, including a recreation.
        TrainFragment.workoutEscapedMillis = 0;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every start, including a recreation, begins on the prepare screen at the chosen action;
        // it replaces any screen restored into the container.
        prepareFragment = (PrepareFragment) PrepareFragment.newInstance(workoutInfo, actionIndex);
        prepareFragment.setOnRestFinishListener(this);
        currentFragment = prepareFragment;
        transaction.replace(R.id.container, currentFragment, "prepare");
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until the service connects or after it disconnects, so resume is skipped then.
        if (bgMusicService != null) {
            bgMusicService.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Any screen other than training is cast to BaseRestFragment, so prepare and rest
        // fragments must both be of that type.
        if (currentFragment instanceof TrainFragment) {
            ((TrainFragment) currentFragment).onBackPressed();
        } else {
            ((BaseRestFragment) currentFragment).onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bgMusicService != null) {
            bgMusicService.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        trainActivityPresenter.detachView();
        // Unbinds only if a bind was requested, then stops the service as well.
        if (bgMusicServiceBound) {
            unbindService(serviceConnection);
            bgMusicServiceBound = false;
        }
        stopService(new Intent(this, BgMusicService.class));
    }

    /**
     * Majiaxian sessions send start and end times as millisecond strings plus the course id held
     * on the application; other sessions send only the workout day.
     */
    public void postWorkoutDone() {
        Map<String, String> paramsMap = new HashMap<>();
        if (isMajiaxianWorkout) {
            paramsMap.put("start_client_time", application.startMillis + "");
            paramsMap.put("end_client_time", System.currentTimeMillis() + "");
            paramsMap.put("course_id", application.majiaxianCourseId + "");
        } else {
            paramsMap.put("day", workoutInfo.getData().getDay());
        }
        trainActivityPresenter.workoutDone(isMajiaxianWorkout, paramsMap);
    }

    private boolean isMajiaxianWorkout;

    /**
     * Converts a flat action index across all categories into a category index and a position
     * inside that category through ActionAdapter helpers, then reads that action.
     */
    public WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity getActionEntity(int actionIndex) {
        int categoryIndex = ActionAdapter.positionToCategoryIndex(this.workoutInfo.getData().getActions(), actionIndex);
        int position = ActionAdapter.positionToPositionInCategory(this.workoutInfo.getData().getActions(), actionIndex);
        WorkoutInfo.DataEntity.ActionsEntity actionsEntity = this.workoutInfo.getData().getActions().get(categoryIndex);
        return actionsEntity.getCourseActions().get(position);
    }

    @Override
    public void onRestFinish(int currentActionIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        trainFragment = TrainFragment_.builder().workoutInfo(workoutInfo)
                .currentActionIndex(currentActionIndex)
                .isMajiaxianWorkout(isMajiaxianWorkout)
                .build();
        trainFragment.setOnActionTrainFinishListener(this);
        trainFragment.setOnRecordInsertListener(this);
        transaction.replace(R.id.container, trainFragment).commitAllowingStateLoss();
        prepareFragment = null;
        currentFragment = trainFragment;
    }

    /**
     * Shows a rest screen for the finished action and records its index, which onSaveInstanceState
     * stores so a recreation restarts at that action.
     */
    @Override
    public void onActionFinish(int currentActionIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        restFragment = (RestFragment) RestFragment.newInstance(workoutInfo, currentActionIndex);
        restFragment.setOnRestFinishListener(this);
        transaction.replace(R.id.container, restFragment);
        transaction.commitAllowingStateLoss();
        currentFragment = restFragment;
        this.currentActionIndex = currentActionIndex;
    }

    @Override
    public void onTrainFinish() {
        postWorkoutDone();
        startActivity(new Intent(this, TrainFeedbackActivity_.class)
                .putExtra(TrainFeedbackActivity_.TOO_HARD_ACTIONS_EXTRA, TextUtils.join(", ", tooHardActions)));
        EventBus.getDefault().post(new MessageEvent.WorkoutDone());
        finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory finish " + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "onLowMemory");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        // Stores the last index from onActionFinish, or the starting one, for onCreate to clamp
        // and reuse.
        outState.putSerializable("workout", workoutInfo);
        outState.putInt("actionIndex", currentActionIndex);
        outState.putBoolean("isMajiaxianWorkout", isMajiaxianWorkout);
        super.onSaveInstanceState(outState);
    }

    // bg music
    private BgMusicService bgMusicService;
    private boolean bgMusicServiceBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bgMusicService = ((BgMusicService.BgMusicBinder) service).getService();
            int currentBgMusicIndex = PreferencesUtils.getInt(TrainActivity.this, Constant.CURRENT_BG_MUSIC_INDEX, 0);
            // With no downloadable tracks the service stays bound but nothing plays.
            if (musics.isEmpty()) {
                return;
            }
            String currentMusic;
            // A saved index beyond the list falls back to the first track, e.g. 3 tracks and index
            // 5 plays track 0.
            if (musics.size() > currentBgMusicIndex) {
                currentMusic = musics.get(currentBgMusicIndex);
            } else {
                currentMusic = musics.get(0);
            }
            bgMusicService.play(bgMusicBasePath + currentMusic);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bgMusicService = null;
        }
    };


    @Override
    public void onRecordInsertListener(int id) {
        recordId = id;
    }

    public int getRecordId() {
        return recordId;
    }
}
