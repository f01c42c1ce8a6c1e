/*
 * Walks a star plan from preview to choice, then opens the user's own plan. In choosing mode, with
 * plan id 2, the screen must list seven CourseFragment_ pages starting at today. Choosing the plan
 * through the confirm dialog must turn the start button into the download prompt. A plain
 * PlanActivity_ opened afterwards must sit on today's weekday, and its home item must close it.
 * Page titles have two lines, a day label and a length or rest label. The plan loads from the
 * StandInRule server, so waitFor polls for each change.
 */
package com.echo.workout.activity.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.fragment.workout.CourseFragment_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void aStarPlanShowsItsDaysFromTodayAndIsChosenThenItsWeekOpensOnToday() throws Exception {
        PlanActivity_ preview = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity_.class)
                .putExtra(PlanActivity_.PLAN_ID_EXTRA, 2).putExtra(PlanActivity_.IS_CHOOSING_PLAN_EXTRA, true));
        ViewPager days = preview.findViewById(R.id.viewPager);
        assertEquals(7, days.getAdapter().getCount());
        assertEquals(0, days.getCurrentItem());
        // In choosing mode page 0 is today: its title is the today label, with the workout length
        // on a second line.
        assertEquals("今天\n2min", days.getAdapter().getPageTitle(0).toString());
        // Page 2 is a rest day; only the second line of its title is compared.
        assertEquals("休息", days.getAdapter().getPageTitle(2).toString().split("\n")[1]);
        for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
            assertTrue(page instanceof CourseFragment_);
        }
        TextView choose = preview.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.startTrainTextView);
        // The button's text is set once the plan has loaded. contentEquals compares it as a
        // CharSequence.
        waitFor(() -> "选择本计划".contentEquals(choose.getText()));
        choose.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirm, the button must show the click_to_download text and a toast must
        // report success.
        waitFor(() -> choose.getText().equals(preview.getString(R.string.click_to_download)));
        assertEquals(preview.getString(R.string.choose_plan_success), ShadowToast.getTextOfLatestToast());

        // With no extras, the activity shows the chosen plan's week instead of a preview.
        PlanActivity_ mine = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity_.class));
        ViewPager week = mine.findViewById(R.id.viewPager);
        // Monday is page 0: on a Friday getValue() is 5, so the pager must sit on page 4.
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, week.getCurrentItem());
        assertTrue(week.getAdapter().getPageTitle(week.getCurrentItem()).toString().startsWith("今天"));
        // The toolbar's home item must finish the activity.
        shadowOf(mine).clickMenuItem(android.R.id.home);
        assertTrue(mine.isFinishing());
    }

    /**
     * Builds the activity and waits until its pager has an adapter, which is set asynchronously.
     */
    private static PlanActivity_ open(Intent intent) throws InterruptedException {
        PlanActivity_ plan = Robolectric.buildActivity(PlanActivity_.class, intent).setup().get();
        waitFor(() -> ((ViewPager) plan.findViewById(R.id.viewPager)).getAdapter() != null);
        return plan;
    }

    /**
     * Runs at most 400 rounds of a looper idle and a 25 ms sleep. It does not fail on timeout; the
     * next assertion does.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
