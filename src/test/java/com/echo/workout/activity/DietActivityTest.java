/*
 * Drives the diet screens against the StandInRule server: today's page of a seven-page week, its
 * meal rows, and the dialogs and photo picker those rows open. It also covers pages for other days
 * built directly from DietFragment_, and a day whose first request gets an error answer. Rows are
 * told apart by the layout id their adapter reports as view type. Each action's outcome is checked
 * twice: in the row's layout, and in the meal record the server keeps under today's date and the
 * meal's position. Loading is asynchronous, so every check that depends on it goes through
 * waitFor, which pumps the main looper between polls.
 */
package com.echo.workout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.activity.h5.WebViewActivity;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.fragment.diet.DietFragment_;
import com.echo.workout.third.UpLoadImageHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DietActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule and
     * server state.
     */
    @Rule public StandInRule server = new StandInRule();

    /**
     * Shared by the helpers: tap, shows and pickPhoto all act on this activity.
     */
    private FragmentActivity diet;
    /**
     * Must hold the list of the day under test before tap or shows is called, because both use it
     * without a null check.
     */
    private RecyclerView meals;

    @Test
    public void todaysMealsAreSkippedUnskippedAndTheirPhotosUploadedReplacedAndDeleted() throws Exception {
        UpLoadImageHelper.getInstance(RuntimeEnvironment.getApplication()).init();
        Activity host = Robolectric.setupActivity(Activity.class);
        // DietActivity_.intent(host) builds the launch intent from a plain host activity, and
        // setup() takes the activity through create, start and resume.
        diet = Robolectric.buildActivity(DietActivity_.class, DietActivity_.intent(host).get()).setup().get();
        ViewPager week = diet.findViewById(R.id.viewPager);
        waitFor(() -> week.getAdapter() != null);
        assertEquals(7, week.getAdapter().getCount());
        // Page numbering starts at Monday: getDayOfWeek() gives 1 for Monday through 7 for Sunday,
        // so on a Wednesday (3) the pager must sit on page 2.
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, week.getCurrentItem());
        // Today's fragment, its view and its list adapter all appear asynchronously, so the test
        // polls for the whole chain.
        waitFor(() -> today() != null && today().getAdapter() != null);
        meals = today();
        // Row 1 starts in the recommended layout, which is also the state the skip, unskip and
        // delete steps return rows to.
        assertEquals(R.layout.diet_item_recommend, meals.getAdapter().getItemViewType(1));

        // Skipping asks for confirmation, and afterwards the server's record for meal 1 must carry
        // status 2.
        tap(1, R.id.skipLinearLayout);
        confirm();
        shows(1, R.layout.diet_item_skipped, 2);
        // Unskipping also asks for confirmation, and afterwards no record may remain for the meal.
        tap(1, R.id.skippedTextView);
        confirm();
        shows(1, R.layout.diet_item_recommend, null);

        // Uploading goes straight to the picker with no dialog. The record that results has status
        // 0 and an image_url on the upload host.
        tap(2, R.id.uploadLinearLayout);
        pickPhoto(0xff3366cc);
        String first = (String) shows(2, R.layout.diet_item_uploaded, 0).get("image_url");
        assertTrue(first.startsWith("http://uploads.example/"));
        // The second photo is filled with a different colour, so the replacing upload sends a
        // different file and must store a different URL.
        tap(2, R.id.replaceLinearLayout);
        pickPhoto(0xffcc6633);
        String second = (String) shows(2, R.layout.diet_item_uploaded, 0).get("image_url");
        assertTrue(second.startsWith("http://uploads.example/") && !second.equals(first));
        // Deleting asks for confirmation, then clears the server's record and returns the row to
        // the recommended layout.
        tap(2, R.id.deleteLinearLayout);
        confirm();
        shows(2, R.layout.diet_item_recommend, null);

        // Tapping the recommended dish image must start WebViewActivity, titled with the
        // recommend_food string and pointed at a food page with a foodId query.
        tap(3, R.id.recommendDietImageView);
        Intent food = shadowOf(diet).getNextStartedActivity();
        assertEquals(diet.getString(R.string.recommend_food), food.getStringExtra(WebViewActivity.TITLE));
        assertTrue(food.getStringExtra(WebViewActivity.URL).startsWith("http://web.dietsite.example/food/food?foodId="));
    }

    @Test
    public void anotherDaysMealsOfferNoActions() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Yesterday and tomorrow are built through DietFragment_'s builder with compareToToday set
        // to -1 and 1, then added side by side to one host without a week pager.
        DietFragment past = DietFragment_.builder().day(LocalDate.now().minusDays(1).toString()).compareToToday(-1).dayIndex(0).build();
        DietFragment future = DietFragment_.builder().day(LocalDate.now().plusDays(1).toString()).compareToToday(1).dayIndex(1).build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, past).add(android.R.id.content, future).commitNow();
        RecyclerView pastMeals = past.getView().findViewById(R.id.recycleView);
        RecyclerView futureMeals = future.getView().findViewById(R.id.recycleView);
        waitFor(() -> pastMeals.getAdapter() != null && futureMeals.getAdapter() != null);
        // Row 3 of a past day shows the not-uploaded layout, while the same row of a future day
        // stays recommended.
        assertEquals(R.layout.diet_item_not_upload, pastMeals.getAdapter().getItemViewType(3));
        assertEquals(R.layout.diet_item_recommend, futureMeals.getAdapter().getItemViewType(3));
        // A future row keeps the recommended layout but its action strip is GONE, so it offers
        // nothing to tap.
        assertEquals(View.GONE, futureMeals.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionLinearLayout).getVisibility());
    }

    @Test
    public void aDayWhoseLoadFailedLoadsAgainWhenItsScreenIsRecreated() throws Exception {
        // Registers a handler that answers the diet request with code 1 and a busy message.
        server.get().on("GET", "api.workout-app.example", "/planimage/foodv3", call -> StandIn.result(1, "busy"));
        Field routes = StandIn.class.getDeclaredField("routes");
        routes.setAccessible(true);
        List<Object> order = (List<Object>) routes.get(server.get());
        // The new handler is appended last in the server's reflected routes list. Moving it to
        // index 0 puts it ahead of every route that was already registered.
        order.add(0, order.remove(order.size() - 1));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DietFragment day = DietFragment_.builder().day(LocalDate.now().toString()).compareToToday(0).dayIndex(0).build();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, day).commitNow();
        Field info = DietFragment.class.getDeclaredField("dailyDietInfo");
        info.setAccessible(true);
        // Polls until the fragment's dailyDietInfo field, read by reflection, is no longer null.
        // The busy handler at index 0 is then removed, so later requests meet only the routes that
        // were there before.
        waitFor(() -> read(info, day) != null);
        order.remove(0);
        // Recreating the activity builds a new fragment. Its list must reach the recommended
        // layout, which shows that this second load succeeded.
        meals = host.recreate().get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycleView);
        waitFor(() -> meals.getAdapter() != null);
        assertEquals(R.layout.diet_item_recommend, meals.getAdapter().getItemViewType(1));
    }

    /**
     * Lets reflective reads run inside a BooleanSupplier, which cannot throw the checked
     * IllegalAccessException.
     */
    private static Object read(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null until a fragment with compareToToday 0 has a view, which is the condition
     * waitFor polls for. The cast assumes every fragment in the manager is a DietFragment.
     */
    private RecyclerView today() {
        for (Fragment fragment : diet.getSupportFragmentManager().getFragments()) {
            if (((DietFragment) fragment).compareToToday == 0 && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycleView);
            }
        }
        return null;
    }

    /**
     * Scrolls the row into place and advances the looper by 100 ms so the RecyclerView lays it
     * out. findViewHolderForAdapterPosition returns null for a row that has no bound view holder.
     */
    private void tap(int meal, int id) {
        meals.scrollToPosition(meal);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        meals.findViewHolderForAdapterPosition(meal).itemView.findViewById(id).performClick();
    }

    /**
     * Presses the positive button of the most recently shown dialog, which is assumed to be a
     * MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits for the row to show the layout, then returns what the server holds for the meal. */
    private Map<?, ?> shows(int meal, int layout, Integer status) throws Exception {
        // Waits both for the view type and for a bound view holder, so that a following tap can
        // find the row.
        waitFor(() -> meals.getAdapter().getItemViewType(meal) == layout && meals.findViewHolderForAdapterPosition(meal) != null);
        // Repeats the check as an assertion because waitFor gives up silently when its polls run
        // out.
        assertEquals(layout, meals.getAdapter().getItemViewType(meal));
        // Also waits until the most recent dialog is no longer showing before reading the server
        // state.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Field signs = server.get().workout.getClass().getDeclaredField("signs");
        signs.setAccessible(true);
        // signs maps a date string to a map from meal position to that meal's record. Today's date
        // and the meal position pick out one record, or null when none is kept.
        Map<?, ?> sign = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) signs.get(server.get().workout)).get(LocalDate.now().toString())).get(meal);
        if (status == null) {
            assertNull(sign);
        } else {
            // status is an Integer, so assertEquals passes only if the record holds an Integer
            // too; a Long or Double with the same value would not be equal.
            assertEquals(status, sign.get("status"));
        }
        return sign;
    }

    /** Runs the picker the meal opens on a photo from the gallery and hands its answer back. */
    private void pickPhoto(int colour) throws Exception {
        // Takes the request the tapped row started for a result, then runs PickImageActivity with
        // that same intent.
        ShadowActivity.IntentForResult request = shadowOf(diet).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PickImageActivity.class, request.intent).setup().get();
        File photo = new File(picker.getCacheDir(), "gallery.png");
        // Builds a 40 by 40 ARGB bitmap filled with the given colour and saves it as a PNG in the
        // picker's cache directory, where it serves as the gallery photo.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker in turn starts its own request for a result. Answering it with RESULT_OK and
        // the photo's file URI plays the user's choice.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Passes the picker's result code and result intent back to the diet activity as the
        // answer to the original request.
        shadowOf(diet).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 25 ms on each try, so it
     * gives up after about 10 seconds of sleep. It never fails on its own; the assertion after
     * each call reports a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
