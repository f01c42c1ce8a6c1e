/*
 * Drives the workout course list through the real app with Robolectric, with the StandInRule
 * server answering the course request. One test switches the main screen's bottom navigation to
 * its second tab, reads a course card from the RecyclerView, clicks it and checks the detail
 * Intent. The other opens the list screen through its static start method and checks its title and
 * item count. Both go through courses(), which polls until exactly two cards are laid out.
 */
package com.echo.workout.fragment.workout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.activity.MainActivity_;
import com.echo.workout.R;
import com.echo.workout.activity.workout.MajiaxianCourseActivity;
import com.echo.workout.activity.workout.train.MajiaxianPlanListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MajiaxianPlanListFragmentTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void theFitTabListsTheCoursesAndACardOpensItsDetail() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        RecyclerView list = courses(main);
        // getChildAt only indexes views that are already laid out, so this works because courses()
        // has waited for both rows to attach.
        View card = list.getChildAt(1);
        assertEquals("Full body burn", ((TextView) card.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("0 h 4 min · 4 actions", ((TextView) card.findViewById(R.id.descTextView)).getText().toString());

        card.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MajiaxianCourseActivity.class.getName(), detail.getComponent().getClassName());
        // The course id travels as an int extra, and 0 is the default, so a missing extra fails
        // rather than matching.
        assertEquals(2, detail.getIntExtra("courseId", 0));
        assertEquals("Full body burn", detail.getStringExtra("title"));
    }

    @Test
    public void startShowsTheSameListUnderItsTitle() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        MajiaxianPlanListActivity.start(host, true);
        // The Intent that start() fired on the host is replayed to build the list screen, so its
        // extras arrive exactly as start() set them.
        Activity activity = Robolectric.buildActivity(MajiaxianPlanListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("补充训练", activity.getTitle().toString());
        assertEquals(2, courses(activity).getAdapter().getItemCount());
    }

    /**
     * Waits for exactly two children, then asserts again, so a timeout fails with a clear count
     * mismatch instead of returning a half-filled list.
     */
    private static RecyclerView courses(Activity activity) throws InterruptedException {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycleView);
            return list != null && list.getChildCount() == 2;
        });
        RecyclerView list = activity.findViewById(R.id.recycleView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        return list;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of 25 ms, about 10 seconds, draining the main looper each round so
        // callbacks posted to the main thread get delivered; it does not assert, so callers check
        // the outcome themselves.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
