/*
 * Checks WorkoutPreviewActivity, which steps through a workout's actions one video at a time. The
 * workout is fetched from the course detail route of the StandInRule server with OkHttp, parsed
 * with Gson and handed to start. For each action the counter, the name and the video path under
 * videos_cache are compared. The previous and next buttons must be hidden at the two ends, and a
 * finished video must start again. A second case builds the workout from inline JSON to show that
 * a group with no courseActions list adds nothing to the total.
 */
package com.echo.workout.activity.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.echo.workout.R;
import com.echo.workout.model.WorkoutInfo;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPreviewActivityTest {
    @Rule public StandInRule server = new StandInRule();

    private Activity preview;

    @Test
    public void previousAndNextStepThroughTheActionsEachVideoLooping() throws Exception {
        // WorkoutKit.init makes videos_cache once per process; each test has its own storage.
        new File(Environment.getExternalStorageDirectory(), "videos_cache").mkdirs();
        WorkoutInfo workout;
        // A synchronous OkHttp call to the rule's server; try-with-resources closes the response
        // after its body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("https://api.workout-app.example/course/detailv1?course_id=2").build()).execute()) {
            workout = new Gson().fromJson(response.body().string(), WorkoutInfo.class);
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        WorkoutPreviewActivity.start(host, 1, workout, 0);
        // Builds the activity from the intent that start recorded on the host.
        preview = Robolectric.buildActivity(WorkoutPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The total has a leading slash, and at the first action the previous button is hidden.
        assertEquals("/4", text(R.id.totalActionTextView));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.preImageButton).getVisibility());
        shows("1", "Jumping jack", "action-4.mp4");

        VideoView player = preview.findViewById(R.id.video_preview);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Prepares a 2000 ms player on the same path and hands it to the completion listener as
        // the finished clip. The activity must start that player again, so each video loops.
        MediaPlayer ended = new MediaPlayer();
        ended.setDataSource(shadowOf(player).getVideoPath());
        ended.prepare();
        shadowOf(player).getOnCompletionListener().onCompletion(ended);
        assertTrue(ended.isPlaying());

        // Next moves from action 1 to action 2, which shows the previous button.
        preview.findViewById(R.id.nextImageButton).performClick();
        shows("2", "Squat", "action-2.mp4");
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preImageButton).getVisibility());
        preview.findViewById(R.id.nextImageButton).performClick();
        preview.findViewById(R.id.nextImageButton).performClick();
        // Two more presses reach action 4, the last one, where next is hidden; previous then goes
        // back to action 3 and brings next back.
        shows("4", "Plank", "action-1.mp4");
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.nextImageButton).getVisibility());
        preview.findViewById(R.id.preImageButton).performClick();
        shows("3", "Push-up", "action-3.mp4");
        assertEquals(View.VISIBLE, preview.findViewById(R.id.nextImageButton).getVisibility());
    }

    @Test
    public void aGroupWithNoActionListCountsNoActions() {
        // Gson parses leniently here, so unquoted keys and single quotes are accepted. The Rest
        // group has no courseActions, while Main has two actions.
        WorkoutInfo workout = new Gson().fromJson("{code: 0, data: {actions: [{courseName: 'Rest'}, {courseName: 'Main', courseActions: ["
                + "{action_name: 'Squat', desc: '', video_url: 'http://cdn.example/action-2.mp4'}, {action_name: 'Plank', desc: ''}]}]}}", WorkoutInfo.class);
        Activity host = Robolectric.setupActivity(Activity.class);
        WorkoutPreviewActivity.start(host, 1, workout, 0);
        preview = Robolectric.buildActivity(WorkoutPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Only Main's two actions count, so the total reads /2 and the first action shown is
        // Squat.
        assertEquals("/2", text(R.id.totalActionTextView));
        assertEquals("Squat", text(R.id.actionNameTextView));
    }

    private void shows(String counter, String name, String video) throws InterruptedException {
        VideoView player = preview.findViewById(R.id.video_preview);
        // Waits for the video view to turn visible before reading the texts and the path.
        waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(counter, text(R.id.currentActionTextView));
        assertEquals(name, text(R.id.actionNameTextView));
        assertTrue(shadowOf(player).getVideoPath().endsWith("videos_cache/" + video));
        // The path must end in videos_cache plus the expected file name, and that file must
        // already exist on disk.
        assertTrue(new File(shadowOf(player).getVideoPath()).exists());
    }

    /**
     * Returns the text of a TextView on the preview screen, so id must name a TextView.
     */
    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /**
     * Runs at most 400 rounds of a looper idle and a 25 ms sleep, and never fails on its own.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
