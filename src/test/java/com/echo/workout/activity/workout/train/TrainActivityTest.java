/*
 * Runs whole training sessions against the StandInRule server. startSession opens
 * MajiaxianCourseActivity for course 1, waits through its download and starts TrainActivity,
 * keeping the controller so a test can recreate it. Session time moves through idle, which
 * advances the main looper's clock by whole seconds, so timer texts are checked at exact marks.
 * Results are read in three places: the activities started or finished, the server's workout state
 * read by reflection, and rows the session added to the record table. Other cases cover the stop
 * dialog, a plan workout resumed at its last action, recreation mid-action, the section progress
 * bar, and count announcements from the sound pool.
 */
package com.echo.workout.activity.workout.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.WorkoutKit;
import com.echo.workout.action.view.ActionVideoView;
import com.echo.workout.activity.workout.MajiaxianCourseActivity;
import com.echo.workout.constant.Constant;
import com.echo.workout.db.RecordsDB;
import com.echo.workout.fragment.workout.train.TrainFragment;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.view.SectionProgressBar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class TrainActivityTest {
    @Rule public StandInRule server = new StandInRule();

    /**
     * course and controller are set by startSession; the plan-workout test launches TrainActivity
     * itself and leaves them unset.
     */
    private MajiaxianCourseActivity course;
    private TrainActivity train;
    private ActivityController<TrainActivity> controller;

    @Before
    public void setUp() {
        // WorkoutKit.init makes videos_cache once per process; each test has its own storage.
        new File(Environment.getExternalStorageDirectory(), "videos_cache").mkdirs();
        // Robolectric resets shadow state between tests, so the 2000 ms media info is set again
        // before each one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void aSessionRunsEachActionThenReportsDoneAndOpensTheFeedback() throws Exception {
        startSession();
        click(R.id.showDescButton);
        // Opening the description must place it below the exit button, not over it.
        assertTrue(train.findViewById(R.id.actionDescLinearLayout).getTop() >= train.findViewById(R.id.exitImageView).getBottom());
        // Notes the highest row id before the session so that only rows it adds are checked later;
        // ifnull gives 0 for an empty table.
        long lastRow = DatabaseUtils.longForQuery(RecordsDB.getInstance(train).getReadableDatabase(),
                "select ifnull(max(_id), 0) from " + RecordsDB.TB_COACHT_RECORD_DETAIL, null);
        click(R.id.startTrainButton);
        idle(5);
        // Five seconds after start, the elapsed-time text reads 00:05.
        assertEquals("00:05", text(R.id.actionEscapeTextView));
        click(R.id.videoContainerRelativeLayout);
        // Tapping the video shows the pause view, and ten more seconds must leave the time at
        // 00:05.
        assertEquals(View.VISIBLE, train.findViewById(R.id.trainPauseView).getVisibility());
        idle(10);
        assertEquals("00:05", text(R.id.actionEscapeTextView));
        click(R.id.playImageButton);
        // After resuming, 26 more seconds pass; the level choice and start press that follow act
        // on the screen shown after the first action.
        idle(26);
        click(R.id.hardLevelRadioButton);
        idle(3);
        click(R.id.startTrainButton);
        // The second action is moved on by ten completion calls on its video rather than by time.
        for (int count = 0; count < 10; count++) {
            shadowOf((VideoView) train.findViewById(R.id.actionVideoView)).getOnCompletionListener().onCompletion(null);
        }
        idle(1);
        click(R.id.easyLevelRadioButton);
        click(R.id.startTrainButton);
        // After the easy choice and a start, 31 seconds must carry the last action through to the
        // end of the session.
        idle(31);

        // At the end the train screen finishes, the feedback screen opens naming Plank as too
        // hard, and the course screen finishes as well.
        assertTrue(train.isFinishing());
        Intent feedback = shadowOf(train).getNextStartedActivity();
        assertEquals(TrainFeedbackActivity_.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Plank", feedback.getStringExtra(TrainFeedbackActivity_.TOO_HARD_ACTIONS_EXTRA));
        assertTrue(course.isFinishing());
        List<?> finished = (List<?>) field(server.get().workout, "finishedCourses");
        // The report reaches the server asynchronously, so the test polls until finishedCourses
        // has an entry.
        waitFor(() -> !finished.isEmpty());
        // Each entry splits on spaces into the course id, a start time that must equal
        // WorkoutKit's startMillis, and an end time that is no earlier.
        String[] done = finished.get(0).toString().split(" ");
        assertEquals("1", done[0]);
        assertEquals(WorkoutKit.getInstance().startMillis, Long.parseLong(done[1]));
        assertTrue(Long.parseLong(done[2]) >= Long.parseLong(done[1]));

        try (Cursor rows = RecordsDB.getInstance(train).getReadableDatabase().rawQuery("select opId, difficult, rest_time from "
                + RecordsDB.TB_COACHT_RECORD_DETAIL + " where _id > ? order by _id", new String[]{"" + lastRow})) {
            // Each pair is an opId and a difficult value, in insert order. rest_time must be
            // positive for the first two rows and not for the last.
            int[][] expected = {{1, 1}, {3, 2}, {1, 0}};
            assertEquals(3, rows.getCount());
            for (int i = 0; rows.moveToNext(); i++) {
                assertEquals(expected[i][0], rows.getInt(0));
                assertEquals(expected[i][1], rows.getInt(1));
                assertEquals(i < 2, rows.getLong(2) > 0);
            }
        }
    }

    @Test
    public void theStopDialogKeepsGoingOrEndsWithoutReporting() throws Exception {
        startSession();
        click(R.id.startTrainButton);
        idle(3);
        click(R.id.exitImageView);
        // Positive keeps training: two more seconds take the clock from three seconds to 00:05.
        dialogButton(DialogAction.POSITIVE);
        idle(2);
        assertEquals("00:05", text(R.id.actionEscapeTextView));
        click(R.id.exitImageView);
        // Negative ends at once: the activity finishes, no feedback screen starts and the course
        // screen stays open.
        dialogButton(DialogAction.NEGATIVE);
        assertTrue(train.isFinishing());
        assertNull(shadowOf(train).getNextStartedActivity());
        assertFalse(course.isFinishing());
    }

    @Test
    public void aPlanWorkoutResumedAtItsLastActionReportsItsDayAndClearsTheResumePoint() throws Exception {
        OkHttpClient http = new OkHttpClient();
        // Selects star plan 1 on the server through its use route before today's workout is
        // fetched from dayv4.
        http.newCall(new Request.Builder().url("https://api.workout-app.example/starplan/use?starplanid=1").build()).execute().close();
        WorkoutInfo workout;
        try (Response response = http.newCall(new Request.Builder().url("https://api.workout-app.example/workout/dayv4?day=" + LocalDate.now()).build()).execute()) {
            workout = new Gson().fromJson(response.body().string(), WorkoutInfo.class);
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        PreferencesUtils.putBoolean(host, "bgMusicEnabled", false);
        // Starts at action index 2, which the test expects to be the last action, finished within
        // 31 seconds.
        TrainActivity.start(host, workout, false, 2);
        train = Robolectric.buildActivity(TrainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        click(R.id.startTrainButton);
        idle(31);
        assertTrue(train.isFinishing());
        Set<?> doneDays = (Set<?>) field(server.get().workout, "doneDays");
        waitFor(() -> !doneDays.isEmpty());
        // doneDays must hold today's date alone. The resume index must have been written as -1,
        // since the read's default is 0.
        assertEquals(Collections.singleton(LocalDate.now().toString()), doneDays);
        assertEquals(-1, PreferencesUtils.getInt(train, "workoutCurrentActionIndex", 0));
    }

    @Test
    public void aSessionRecreatedMidActionStartsOverOnOnePrepareScreen() throws Exception {
        startSession();
        click(R.id.startTrainButton);
        idle(2);
        // Recreating two seconds into the first action must leave one fragment, the prepare
        // screen, whose start button then puts a TrainFragment in the container.
        train = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, train.getSupportFragmentManager().getFragments().size());
        click(R.id.startTrainButton);
        assertTrue(train.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainFragment);
    }

    @Test
    public void theCourseBarDrawsWithASectionCountItsProgressesDoNotCover() {
        // Draws with two sections and no progresses, then with four sections but only two
        // progresses. There is no assertion, so the test passes as long as neither draw throws.
        SectionProgressBar bar = new SectionProgressBar(RuntimeEnvironment.getApplication(), null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 4, Bitmap.Config.ARGB_8888));
        bar.setSectionCount(2);
        bar.draw(canvas);
        bar.setSectionProgresses(Arrays.asList(30, 70));
        bar.setSectionCount(4);
        bar.draw(canvas);
    }

    @Test
    public void aCountActionAfterOneStoppedMidwayAnnouncesOneFirst() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A voice that is not bundled: its numbers are read from the downloaded media. The sound
        // pool reads the setting through WorkoutKit, made with the first test's application.
        PreferencesUtils.putString(WorkoutKit.getInstance(), "audioName", "downloaded");
        // The finally sets audioName back to luna on WorkoutKit's application, which this and
        // later tests share, so no later test inherits the downloaded voice.
        try {
            // A count action for ten times with no bundled audio, parsed leniently from inline
            // JSON.
            WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity count = new Gson().fromJson(
                    "{play_type:0,times:10,build_in_audio:0,video_url:'http://cdn.example/action-2.mp4'}",
                    WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.class);
            ActionVideoView video = new ActionVideoView(host, null);
            video.playTrainAction(count, null);
            // ActionSoundPool is loaded by name and its static soundPool read, so the shadow can
            // report each number file as loaded.
            Field field = Class.forName("com.echo.workout.action.audio.ActionSoundPool").getDeclaredField("soundPool");
            field.setAccessible(true);
            ShadowSoundPool sounds = shadowOf((SoundPool) field.get(null));
            sounds.notifyPathLoaded(Constant.BASE_DOWNLOAD_MEDIA_PATH + "1.mp3", true);
            // Numbers 2 to 4: each completion call is followed by a load report for the next
            // number's file.
            for (int number = 2; number <= 4; number++) {
                video.onCompletion(null);
                sounds.notifyPathLoaded(Constant.BASE_DOWNLOAD_MEDIA_PATH + number + ".mp3", true);
            }
            // After stopping and clearing the played log, a fresh run must play 1.mp3 again once
            // it is reported loaded.
            video.stopAction();
            sounds.clearPlayed();
            video.playTrainAction(count, null);
            sounds.notifyPathLoaded(Constant.BASE_DOWNLOAD_MEDIA_PATH + "1.mp3", true);
            assertTrue(sounds.wasPathPlayed(Constant.BASE_DOWNLOAD_MEDIA_PATH + "1.mp3"));
        } finally {
            PreferencesUtils.putString(WorkoutKit.getInstance(), "audioName", "luna");
        }
    }

    /**
     * Turns music off, opens course 1, and presses the start text twice: once to download and once
     * to train, waiting each time for its text to change. TrainActivity is built from the intent
     * the course screen started, and its controller is kept for recreate.
     */
    private void startSession() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        PreferencesUtils.putBoolean(host, "bgMusicEnabled", false);
        MajiaxianCourseActivity.start(host, 1, "Core basics");
        course = Robolectric.buildActivity(MajiaxianCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView start = course.findViewById(R.id.startTrainTextView);
        waitFor(() -> start.getText().equals(course.getString(R.string.click_to_download)));
        start.performClick();
        waitFor(() -> start.getText().equals(course.getString(R.string.start_train)));
        start.performClick();
        controller = Robolectric.buildActivity(TrainActivity.class, shadowOf(course).getNextStartedActivity()).setup();
        train = controller.get();
    }

    /**
     * idle() runs the tasks already due without moving the looper's clock, so posted work runs but
     * no timer advances.
     */
    private void click(int id) {
        train.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) train.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of the latest dialog, assumed to be a MaterialDialog, then runs the work
     * that posts.
     */
    private static void dialogButton(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every task due within that span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * getDeclaredField searches only the owner's own class, so inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs at most 400 rounds of a looper idle and a 25 ms sleep, returning silently when they run
     * out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
