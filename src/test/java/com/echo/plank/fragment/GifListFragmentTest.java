/*
 * Robolectric tests of the workout list fragment. Each test hosts the fragment in a bare
 * AppCompatActivity, reads rows of its ListView by position (row 0 is "Plank basics", row 1 "Core
 * flow") and drives downloads of workout gifs into the app's files directory. open must run first,
 * because it sets the activity and list fields that every row helper reads. Downloads finish
 * asynchronously, so waitUntilReady alternates real sleeps with main looper time until the row's
 * download layout is GONE. A row counts as ready only when every gif its workout names is on disk.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.GifActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class GifListFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();

    /**
     * Both fields are null until open runs.
     */
    private AppCompatActivity activity;
    private ListView list;

    /** Shows the list of assets/workout/workout_list.json the way its entry builds it. */
    private void open() {
        // setup() takes the activity through create, start and resume, so a fragment can be added
        // to it at once.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist before the looper is idled
        // and the list is looked up.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GifListFragment_.builder().workoutListFileName("workout_list.json").build())
                .commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list = activity.findViewById(R.id.listView);
    }

    /**
     * gif("") gives the gif directory itself, which one test uses to create that directory.
     */
    private File gif(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "gif/" + name);
    }

    /**
     * getChildAt only reaches rows that are laid out; with two workouts, both rows are.
     */
    private int downloadLayout(int row) {
        return list.getChildAt(row).findViewById(R.id.downloadLayout).getVisibility();
    }

    /** Lets the downloads run and the rows rebind until row shows ready, for at most ten seconds. */
    private void waitUntilReady(int row) throws InterruptedException {
        // Each round sleeps 20 ms of real time, so background work can progress, then runs 20 ms
        // of looper callbacks, so rows can rebind; the loop ends early once the row is GONE.
        for (int i = 0; i < 500 && downloadLayout(row) != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if 500 rounds pass without the row becoming ready.
        assertEquals(View.GONE, downloadLayout(row));
    }

    @Test
    public void downloadsTheMissingGifsThenOpensTheReadyWorkout() throws Exception {
        open();
        assertEquals(2, list.getChildCount());
        View basics = list.getChildAt(0);
        assertEquals("Plank basics", ((TextView) basics.findViewById(R.id.workoutNameTextView)).getText().toString());
        assertEquals("Crunches, then a timed plank", ((TextView) basics.findViewById(R.id.workoutDescTextView)).getText().toString());

        // Tapping a row whose gifs are missing only shows the download_first toast and starts no
        // activity.
        list.performItemClick(basics, 0, 0);
        assertEquals(activity.getString(R.string.download_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The button swaps for the progress bar at once, before any gif has arrived.
        basics.findViewById(R.id.downloadButton).performClick();
        assertEquals(View.VISIBLE, basics.findViewById(R.id.downloadProgressBar).getVisibility());
        assertEquals(View.INVISIBLE, basics.findViewById(R.id.downloadButton).getVisibility());
        waitUntilReady(0);
        assertTrue(gif("crunch.gif").isFile());
        assertTrue(gif("plank.gif").isFile());
        // Core flow also needs side_plank.gif, which nobody asked for.
        assertEquals(View.VISIBLE, downloadLayout(1));
        assertFalse(gif("side_plank.gif").exists());

        // The child is fetched again after the rebinds. Once the row is ready, a tap passes the
        // workout's file name as "workoutName" and its display name as "title".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("plank_basics.json", started.getStringExtra("workoutName"));
        assertEquals("Plank basics", started.getStringExtra("title"));
    }

    @Test
    public void aRowIsReadyOnlyWithEveryGifOfItsWorkoutAndGifsOnDiskAreNotFetchedAgain() throws Exception {
        // The 4-byte ASCII marker "kept" stands in no GIF format, so any re-download would
        // overwrite it; mkdirs runs first because Files.write does not create parent directories.
        byte[] kept = "kept".getBytes(StandardCharsets.US_ASCII);
        gif("").mkdirs();
        Files.write(gif("crunch.gif").toPath(), kept);
        Files.write(gif("side_plank.gif").toPath(), kept);
        open();
        // plank.gif is missing from both workouts.
        assertEquals(View.VISIBLE, downloadLayout(0));
        assertEquals(View.VISIBLE, downloadLayout(1));

        // Core flow needs only plank.gif fetched. Plank basics needs crunch.gif and plank.gif, so
        // this single download also makes row 0 ready.
        list.getChildAt(1).findViewById(R.id.downloadButton).performClick();
        waitUntilReady(1);
        assertEquals(View.GONE, downloadLayout(0));
        // Every GIF file starts with the bytes "GIF8", so this shows real gif data was written.
        assertEquals("GIF8", new String(Files.readAllBytes(gif("plank.gif").toPath()), StandardCharsets.US_ASCII).substring(0, 4));
        assertEquals("kept", new String(Files.readAllBytes(gif("crunch.gif").toPath()), StandardCharsets.US_ASCII));
        assertEquals("kept", new String(Files.readAllBytes(gif("side_plank.gif").toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void aRecycledRowShowsItsOwnWorkoutAndAFailedDownloadCanBeTriedAgain() throws Exception {
        open();
        View row = list.getChildAt(0);
        // Stopping the server before the click makes this download fail.
        StandIn.stop();
        row.findViewById(R.id.downloadButton).performClick();
        // Rebinds the same view to position 1 while its download is in flight, as ListView
        // recycling does; the view must show Core flow's own name and idle download state, not the
        // pending one.
        list.getAdapter().getView(1, row, list);
        assertEquals("Core flow", ((TextView) row.findViewById(R.id.workoutNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.downloadProgressBar).getVisibility());

        // Waits up to 500 rounds of sleep plus looper time for the net_error toast.
        for (int i = 0; i < 500 && !activity.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // After the failure, row 0 again shows Plank basics with its download button visible, so
        // the download can be tried again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Plank basics", ((TextView) list.getChildAt(0).findViewById(R.id.workoutNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.downloadButton).getVisibility());
    }
}
