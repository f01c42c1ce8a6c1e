/*
 * Opens course screens against the test server and checks what a user sees and starts from them.
 * The course list rows and their headers are checked, along with the row preview that waits for
 * its video. The start button is checked first downloading the media and then reading
 * start-workout. A plan day offers a choice between resuming and restarting, and an unknown course
 * shows a toast. `course` launches `MajiaxianCourseActivity` through its own `start` helper, and
 * `today` finds the plan's fragment for the current day. `waitFor` polls the main looper while
 * downloads and requests finish.
 */
package com.echo.workout.fragment.workout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.activity.workout.MajiaxianCourseActivity;
import com.echo.workout.activity.workout.PlanActivity_;
import com.echo.workout.activity.workout.WorkoutPreviewActivity;
import com.echo.workout.activity.workout.train.TrainActivity;
import com.echo.workout.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
    @Rule public StandInRule server = new StandInRule();

    private final File cache = new File(Environment.getExternalStorageDirectory(), "videos_cache");

    @Before
    public void setUp() {
        // WorkoutKit.init makes videos_cache once per process; each test has its own storage.
        cache.mkdirs();
    }

    @Test
    public void theDetailListsTheActionsUnderTheirHeaderAndARowPreviewsOnceItsVideoIsIn() throws Exception {
        Activity course = course(2, "Full body burn");
        // The sticky-header view wraps a plain ListView, and the rows are children of that inner
        // list.
        ListView rows = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) course.findViewById(R.id.listView)).getWrappedList();
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Full body burn", course.getTitle().toString());
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
        }
        assertArrayEquals(new String[]{"Jumping jack", "Squat", "Push-up", "Plank"}, names);
        // The second row, Squat, shows its count with the 次 suffix.
        assertEquals("15次", ((TextView) rows.getChildAt(1).findViewById(R.id.duration)).getText().toString());
        ArrayList<View> headers = new ArrayList<>();
        // The group header shows the course name, so a search for that text must find at least one
        // view.
        course.getWindow().getDecorView().findViewsWithText(headers, "Full body burn", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(headers.isEmpty());

        // Clicking row 1 shows a dialog while that action's video downloads, and the preview
        // starts only after the dialog closes.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent preview = shadowOf(course).getNextStartedActivity();
        assertEquals(WorkoutPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview opens at the clicked action, index 1, and action-2.mp4 must exist in the
        // cache by then.
        assertEquals(1, preview.getIntExtra("currentActionIndex", -1));
        assertTrue(new File(cache, "action-2.mp4").exists());
    }

    @Test
    public void theStartButtonDownloadsTheMediaThenReadsStartWorkout() throws Exception {
        Activity course = course(1, "Core basics");
        TextView start = course.findViewById(R.id.startTrainTextView);
        // The button reads click_to_download once the detail has loaded and the media is not yet
        // in the cache.
        waitFor(() -> start.getText().equals(course.getString(R.string.click_to_download)));
        start.performClick();
        // The click shows the down_tip toast and the progress bar at once, before any file has
        // arrived.
        assertEquals(course.getString(R.string.down_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, course.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> start.getText().equals(course.getString(R.string.start_train)));
        assertEquals(View.VISIBLE, start.getVisibility());
        // After the download, all five files must be in the cache with the server's exact bytes.
        for (String name : new String[]{"bg-music.mp3", "action-1.mp4", "action-3.mp4", "bpm-1.mp3", "bpm-3.mp3"}) {
            assertArrayEquals(server.get().media.file(name), Files.readAllBytes(new File(cache, name).toPath()));
        }
    }

    @Test
    public void aPlanWorkoutLeftTodayOffersToGoOnOrStartOver() throws Exception {
        // This request puts plan 1 in use on the server, so `PlanActivity_` has a plan to show.
        // The response is closed because only its side effect is needed.
        new OkHttpClient().newCall(new Request.Builder().url("https://api.workout-app.example/starplan/use?starplanid=1").build()).execute().close();
        Activity plan = Robolectric.buildActivity(PlanActivity_.class, new Intent(RuntimeEnvironment.getApplication(), PlanActivity_.class)).setup().get();
        waitFor(() -> today(plan) != null);
        TextView start = today(plan).getView().findViewById(R.id.startTrainTextView);
        waitFor(() -> start.getText().equals(plan.getString(R.string.click_to_download)));
        start.performClick();
        waitFor(() -> start.getText().equals(plan.getString(R.string.start_train)));

        // DateUtils.isToday compares with the sandbox's clock, which is not the JVM's. The saved
        // index is the first action not done: going on starts there.
        PreferencesUtils.putInt(plan, "workoutCurrentActionIndex", 1);
        // A saved time taken from the sandbox clock counts as today, which makes the start button
        // ask before it starts.
        PreferencesUtils.putLong(plan, "workoutCurrentActionMillis", ShadowSystem.currentTimeMillis());
        start.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button resumes at the saved index 1.
        assertEquals(1, shadowOf(plan).getNextStartedActivity().getIntExtra("actionIndex", -1));
        start.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button restarts at 0 and also resets the saved index to 0.
        assertEquals(0, shadowOf(plan).getNextStartedActivity().getIntExtra("actionIndex", -1));
        assertEquals(0, PreferencesUtils.getInt(plan, "workoutCurrentActionIndex", -1));

        // Moving the saved time one day ahead stops it from counting as today, so no question
        // should be asked.
        PreferencesUtils.putLong(plan, "workoutCurrentActionMillis", ShadowSystem.currentTimeMillis() + 86400000L);
        Dialog before = ShadowDialog.getLatestDialog();
        start.performClick();
        Intent train = shadowOf(plan).getNextStartedActivity();
        assertEquals(TrainActivity.class.getName(), train.getComponent().getClassName());
        assertEquals(0, train.getIntExtra("actionIndex", -1));
        // The latest dialog is still the one from before, which shows that this click opened no
        // new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCourseTheServerDoesNotKnowIsToldAndTheScreenResumes() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The server does not know course 99, and the screen is expected to show the server's
        // message as a toast.
        MajiaxianCourseActivity.start(host, 99, "Gone");
        ActivityController<MajiaxianCourseActivity> course = Robolectric.buildActivity(MajiaxianCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitFor(() -> "no such course".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no such course", ShadowToast.getTextOfLatestToast());
        // After a pause and resume, the start area must still be hidden.
        course.pause().resume();
        assertEquals(View.GONE, course.get().findViewById(R.id.startTrainFrameLayout).getVisibility());
    }

    private static Activity course(int id, String title) {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Launching through `start` makes the test use exactly the intent and extras that the
        // helper builds.
        MajiaxianCourseActivity.start(host, id, title);
        return Robolectric.buildActivity(MajiaxianCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static CourseFragment today(Activity plan) {
        for (Fragment fragment : ((FragmentActivity) plan).getSupportFragmentManager().getFragments()) {
            // Only a today fragment whose view has been created is returned. Null lets `waitFor`
            // keep polling until the plan has loaded.
            if (((CourseFragment) fragment).isToday && fragment.getView() != null) {
                return (CourseFragment) fragment;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 400 rounds of 25 ms, about 10 seconds, then returns without
        // failing so the next assertion can report it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
