/*
 * Robolectric tests for TabPlankFragment on the home screen: its pages and float button, timed
 * training with sets and rests, the challenge, saved records and sync, and the RankActivity the
 * challenge page opens. Before each test the static DBHelper instance and the MyAsyncHttpClient
 * cookie store are cleared by reflection, so no helper or session carries over. Each test writes a
 * plan into shared preferences and builds MainActivity_ through openPlankTab, then drives timers
 * by moving the main looper's clock with idle, while waitFor sleeps in real time for network and
 * database work. The sound pool and the chart list are private and read by reflection.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.activity.RankActivity;
import com.echo.plank.event.EventMessage;
import com.echo.plank.model.Record;
import com.echo.plank.model.SyncRecordList;
import com.echo.plank.service.SyncIntentService;
import com.echo.plank.util.DBHelper;

import de.greenrobot.event.EventBus;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.StandInRule;

/**
 * The Plank tab of the home screen: its pages and float button, timed training, the
 * challenge, the records and the rankings the challenge opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPlankFragmentTest {
    @Rule public StandInRule server = new StandInRule();

    /**
     * The Robolectric application, used for preferences, the database and the record of started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openPlankTab and replaced each time it is called.
     */
    private MainActivity_ home;
    private TabPlankFragment plankTab;

    @Before
    public void freshDatabaseAndCookies() {
        // Clears the cached singleton so the next DBHelper.getInstance cannot return a helper from
        // an earlier test.
        ReflectionHelpers.setStaticField(DBHelper.class, "helper", null);
        // Clears the stored cookies so no session from an earlier test is sent.
        ReflectionHelpers.setStaticField(MyAsyncHttpClient.class, "cookieStore", null);
    }

    @Test
    public void thePagesFollowTheTabStripAndTheFloatButtonSignsInOrPosts() throws Exception {
        openPlankTab("3", "30", "30");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The title views are children of the tab strip's first child; tapping the third moves the
        // pager to page 2.
        ViewGroup titles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        // The selected title (3) and an unselected one (0) differ in text colour.
        assertNotEquals(((TextView) titles.getChildAt(0)).getCurrentTextColor(), ((TextView) titles.getChildAt(3)).getCurrentTextColor());
        // The action bar hides its title.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        signIn();
        pager.setCurrentItem(0, false);
        // Signed in, the float button on page 0 opens the post editor, and half a second later the
        // pager has moved to page 3.
        floatButton().performClick();
        assertEquals(MaopaoAddActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        idle(500);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void trainingRunsTheSetsAndRestsThenSavesSyncsSharesAndShowsTheRecord() throws Exception {
        // Plan: 2 sets of 6 s with a 1 s rest, so a full session takes 6 + 1 + 6 = 13 s of looper
        // time.
        openPlankTab("2", "6", "1");
        signIn();
        View train = page(0);
        ShadowSoundPool sounds = sounds();

        train.findViewById(R.id.startButton).performClick();
        // After the first 6 s set the rest shows, start is disabled, and both set sounds have
        // played.
        idle(6000);
        assertEquals(View.VISIBLE, train.findViewById(R.id.restLayout).getVisibility());
        assertFalse(train.findViewById(R.id.startButton).isEnabled());
        assertTrue(sounds.wasResourcePlayed(R.raw.di));
        assertTrue(sounds.wasResourcePlayed(R.raw.didi));
        // The countdown belongs to the last set only, so it has not played yet.
        assertFalse(sounds.wasResourcePlayed(R.raw.countdown));
        idle(1000);
        // The 1 s rest is over by 7 s; 1 s into the 6 s last set, 5 s are left and the countdown
        // plays.
        assertEquals(View.INVISIBLE, train.findViewById(R.id.restLayout).getVisibility());
        idle(1000);
        assertTrue(sounds.wasResourcePlayed(R.raw.countdown));
        // The last 5 s end the session.
        idle(5000);

        // The saved duration is the sets only, 2 × 6 s = 12000 ms, under today's date; the rest is
        // not counted.
        assertEquals(12000L, (long) DBHelper.getInstance(app).queryLatestRecord("train", 1).get(today()));
        assertEquals(1, DBHelper.getInstance(app).queryPendingSyncRecord("t_train").getRecords().size());
        // The upload service was started with syncDirection 1; it is run by hand further down.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(1, upload.getIntExtra("syncDirection", 0));
        assertEquals(app.getString(R.string.again), text(train, R.id.startButton));
        // The record page shows the new 12 s once its background load lands.
        waitFor(() -> text(page(2), R.id.trainDetailTV).endsWith("12"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(MaopaoAddActivity_.class.getName(), post.getComponent().getClassName());
        assertTrue(new File(post.getStringExtra("shareImgPath")).isFile());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        // Once synced, the session counts in today's trainings shown when the tab opens again.
        Robolectric.buildIntentService(SyncIntentService.class, upload).create().handleIntent();
        openPlankTab("2", "6", "1");
        // The new home screen loads today's count in the background.
        waitFor(() -> page(0).findViewById(R.id.today_train_info).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.today_train_info, 1), text(page(0), R.id.today_train_info));
    }

    @Test
    public void theSixthSuccessInARowAddsFiveSecondsAndPlanChangesReachTheTimers() throws Exception {
        // A streak of five successes already, so this training is the sixth.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("continueFinishTrainTimes", 5).commit();
        openPlankTab("2", "6", "1");
        View train = page(0);
        ShadowSoundPool sounds = sounds();

        // A rest changed in the settings after the tab was built is the rest taken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("duration_per_reset", "3").commit();
        train.findViewById(R.id.startButton).performClick();
        idle(7000);
        // The rest began at 6 s; it still shows at 7 s only because the rest is now 3 s, not the 1
        // s the tab was opened with.
        assertEquals(View.VISIBLE, train.findViewById(R.id.restLayout).getVisibility());
        idle(2500);
        // By 9.5 s the 3 s rest has ended at 9 s.
        assertEquals(View.INVISIBLE, train.findViewById(R.id.restLayout).getVisibility());
        // The 6 s last set ends by 15.5 s, completing the sixth success.
        idle(6000);

        assertEquals(app.getString(R.string.add_5_train_second), ShadowToast.getTextOfLatestToast());
        // The sixth success adds 5 s to each set, 6 + 5 = 11, and resets the streak to 0.
        assertEquals("11", PreferenceManager.getDefaultSharedPreferences(app).getString("duration_per_time", ""));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("continueFinishTrainTimes", -1));
        // The plan label now shows 2 sets of 11 s with the 3 s rest.
        assertEquals(app.getString(R.string.current_train_plan_value, 2, 11, 3), text(train, R.id.current_train_plan_value));

        // The next training's sets last 11 s: "5 s left" of the last set comes 6 s into it.
        ShadowDialog.getLatestDialog().dismiss();
        train.findViewById(R.id.startButton).performClick();
        // The first 11 s set ends; the 3 s rest runs until 14 s.
        idle(11000);
        assertEquals(View.VISIBLE, train.findViewById(R.id.restLayout).getVisibility());
        idle(3000);
        // Clears the played sounds at 14 s, the start of the last set, so only its sounds are
        // checked.
        sounds.clearPlayed();
        idle(5000);
        // At 5 s into the 11 s last set, 6 s remain, so no countdown yet; 1.1 s later it has
        // played.
        assertFalse(sounds.wasResourcePlayed(R.raw.countdown));
        idle(1100);
        assertTrue(sounds.wasResourcePlayed(R.raw.countdown));
    }

    @Test
    public void stoppingEndsTheStreakSavesNothingAndTheNextStartBeginsAtTheFirstSet() throws Exception {
        // A streak of 3 that stopping must reset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("continueFinishTrainTimes", 3).commit();
        openPlankTab("2", "6", "1");
        View train = page(0);
        train.findViewById(R.id.startButton).performClick();
        idle(3000);
        // Pressing start again 3 s into the first set stops the training.
        train.findViewById(R.id.startButton).performClick();

        assertEquals(app.getString(R.string.fail), dialogText(R.id.alertTitle));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("continueFinishTrainTimes", -1));
        assertEquals(app.getString(R.string.tryAgain), text(train, R.id.startButton));
        // No record is stored for a stopped training.
        assertTrue(DBHelper.getInstance(app).queryLatestRecord("train", 1).isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        train.findViewById(R.id.startButton).performClick();
        // Starting again runs the first 6 s set from its beginning, so the rest shows at 6 s.
        idle(6000);
        assertEquals(View.VISIBLE, train.findViewById(R.id.restLayout).getVisibility());
    }

    @Test
    public void trainingIsRefusedWhileAChallengeRunsAndTheGuideAndOfficialAccountWork() throws Exception {
        openPlankTab("2", "6", "1");
        View train = page(0);
        // Starts the challenge on page 1, then tries to start training on page 0.
        page(1).findViewById(R.id.startButton).performClick();
        train.findViewById(R.id.startButton).performClick();
        assertEquals(app.getString(R.string.challenge_mode), dialogText(android.R.id.message));
        // After the refusal the training status stays 0.
        assertEquals(0, plankTab.getTrainStatus());

        // The question text opens the guide post in PostActivity.
        train.findViewById(R.id.question_textView).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("http://guide.example/?json=get_post&post_id=13", guide.getStringExtra("url"));
        train.findViewById(R.id.weixinOfficialAccount).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aChallengeIsSavedUploadedAndBeatsTodaysTop() throws Exception {
        openPlankTab("3", "30", "30");
        signIn();
        View challenge = page(1);
        // A 15 s challenge in looper time.
        challenge(15000);

        // Saved within 100 ms of 15000 under today's date.
        assertEquals(15000, DBHelper.getInstance(app).queryLatestRecord("challenge", 1).get(today()), 100);
        assertEquals(1, DBHelper.getInstance(app).queryPendingSyncRecord("t_challenge").getRecords().size());
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("syncDirection", 0));
        assertTrue(sounds().wasResourcePlayed(R.raw.di));
        // The signed-in user holds today's top with 0 min 15 s, so the page marks it a new top.
        assertEquals("Plank User 0 min 15 s", text(challenge, R.id.today_record_value));
        assertEquals(app.getString(R.string.break_top_record_title), text(challenge, R.id.new_record));
        assertEquals(app.getString(R.string.break_top_record_title), dialogText(R.id.alertTitle));
        // The chart's first entry, today, becomes 15 s once the record page reloads.
        waitFor(() -> chart().get(0) == 15);
    }

    @Test
    public void aRunIsComparedWithThePersonalBestSavedLast() throws Exception {
        openPlankTab("3", "30", "30");
        signIn();
        challenge(30000);
        // Uploads the 30 s run so it becomes today's top.
        Robolectric.buildIntentService(SyncIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        // Today's top is now 30 s; the personal best kept on this device is 5 s.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putLong("myTopChallengeRecord", 5000).commit();
        openPlankTab("3", "30", "30");
        // Waits until the new home screen shows the 30 s top and one challenge today.
        waitFor(() -> text(page(1), R.id.today_record_value).endsWith("30 s")
                && text(page(1), R.id.today_challenge_info).equals(app.getString(R.string.today_challenge_info, 1)));
        // 10 s beats the 5 s personal best but not the 30 s top, so the personal-record dialog
        // shows and the best becomes about 10000 ms.
        challenge(10000);
        assertEquals(app.getString(R.string.my_new_record), dialogText(R.id.alertTitle));
        assertEquals(10000, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("myTopChallengeRecord", 0), 100);
        ShadowDialog.getLatestDialog().dismiss();
        // 8 s beats neither, so no dialog shows.
        challenge(8000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 12 s beats the new 10 s best, so a dialog shows again.
        challenge(12000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheServerTodaysTopShowsTheNetErrorAndTheRankingsTheirFailureText() throws Exception {
        // The server is stopped before the tab loads, so its requests fail.
        StandIn.stop();
        openPlankTab("3", "30", "30");
        waitFor(() -> text(page(1), R.id.today_record_value).equals(app.getString(R.string.net_error)));

        // The rankings, built on their own, show their load-failed text.
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        waitFor(() -> rank.findViewById(R.id.loadFailedTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theRecordPageShowsThirtyDaysTellsATappedDayAndReloadsAfterASyncDownload() throws Exception {
        // Today gets a 90 s training and a 65 s challenge before the tab is built.
        DBHelper.getInstance(app).insertOrUpdate("train", 90000);
        DBHelper.getInstance(app).insertOrUpdate("challenge", 65000);
        openPlankTab("3", "30", "30");
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        idle(1000);
        View records = page(2);
        waitFor(() -> text(records, R.id.trainDetailTV).endsWith(": trained, seconds: 90"));
        // Thirty days in the chart, today first at 65 s.
        assertEquals(30, chart().size());
        assertEquals(65, (int) chart().get(0));

        // A download brings a training of three days ago.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        Record session = new Record();
        session.startMillis = threeDaysAgo;
        session.endMillis = threeDaysAgo + 45000;
        DBHelper.getInstance(app).insertSyncRecordList("train", new SyncRecordList("t_train", Collections.singletonList(session)));
        // The RecordSynced event makes the record page reload from the database.
        EventBus.getDefault().post(new EventMessage.RecordSynced());
        View table = records.findViewById(R.id.tableView);
        // Cell width when the day table spaces cells 10 px apart after a 10 px margin. Example:
        // width 670 gives (670 − 70) / 6 = 100, and the centre of column 3 lies at 3 × 110 + 10 +
        // 50 = 390.
        int cell = (table.getWidth() - 70) / 6;
        // The tap is retried inside the poll until the reload lands and the tapped cell reports
        // the 45 s training of three days ago.
        waitFor(() -> tap(table, 3 * (cell + 10) + 10 + cell / 2, 8 + 20)
                && text(records, R.id.trainDetailTV).equals(new SimpleDateFormat("MM-dd").format(new Date(threeDaysAgo)) + ": trained, seconds: 45"));
        // Column 1 is a day with no training and reports do_not_finish_train.
        tap(table, 1 * (cell + 10) + 10 + cell / 2, 8 + 20);
        assertTrue(text(records, R.id.trainDetailTV).endsWith(app.getString(R.string.do_not_finish_train)));
    }

    @Test
    public void theRankingsListTodaysAndThisWeeksTopRecordsAndRefresh() throws Exception {
        openPlankTab("3", "30", "30");
        signIn();
        challenge(15000);
        // Uploads the 15 s run so the rankings can list it.
        Robolectric.buildIntentService(SyncIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // The rank icon on the challenge page opens RankActivity.
        page(1).findViewById(R.id.rankImageView).performClick();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.challenge_rank), rank.getTitle().toString());

        ViewPager pager = (ViewPager) rank.findViewById(R.id.pager);
        // Page 0 of the rankings is today's list and page 1 this week's; each starts with one
        // entry.
        ListView today = (ListView) pager.getChildAt(0).findViewById(R.id.listView);
        ListView week = (ListView) pager.getChildAt(1).findViewById(R.id.listView);
        waitFor(() -> today.getAdapter().getCount() == 1 && week.getAdapter().getCount() == 1);
        View row = today.getAdapter().getView(0, null, today);
        assertEquals("Plank User", text(row, R.id.userNameTextView));
        assertEquals("0 min 15 s", text(row, R.id.durationTextView));

        // Dismisses the new-record dialog before the next run.
        ShadowDialog.getLatestDialog().dismiss();
        challenge(20000);
        Robolectric.buildIntentService(SyncIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) pager.getChildAt(0).findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> today.getAdapter().getCount() == 2);
        // Today's list now has two entries, with the 20 s run first.
        assertEquals("0 min 20 s", text(today.getAdapter().getView(0, null, today), R.id.durationTextView));
    }

    @Test
    public void aRefreshThatLoadsTheRankingsAfterAFailureHidesTheFailureText() throws Exception {
        openPlankTab("3", "30", "30");
        signIn();
        challenge(15000);
        // The server stops after the challenge, so the rankings fail to load.
        StandIn.stop();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        View today = ((ViewPager) rank.findViewById(R.id.pager)).getChildAt(0);
        waitFor(() -> today.findViewById(R.id.loadFailedTextView).getVisibility() == View.VISIBLE);

        // With the server back, the pending challenge is uploaded before the refresh.
        StandIn.start();
        Robolectric.buildIntentService(SyncIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) today.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> ((ListView) today.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        // A refresh that succeeds hides the failure text.
        assertEquals(View.GONE, today.findViewById(R.id.loadFailedTextView).getVisibility());
    }

    /** Sets the plan in the settings, then opens the home screen, whose first tab is the Plank tab. */
    private void openPlankTab(String sets, String seconds, String rest) {
        // The plan values are written as strings, the same form the settings screen stores.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("times_set", sets)
                .putString("duration_per_time", seconds).putString("duration_per_reset", rest).commit();
        home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The first fragment of the home screen is the Plank tab.
        plankTab = (TabPlankFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Runs posted work so the pages exist before the test uses them.
        idle(0);
    }

    /** Signs in as the seed user on the screen that the float button opens when signed out. */
    private void signIn() throws Exception {
        floatButton().performClick();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText("plank_user");
        ((EditText) login.findViewById(R.id.editPassword)).setText("plank123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        // Sign-in starts the sync service with syncDirection 2, unlike the upload's 1.
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("syncDirection", 0));
    }

    /** Starts and stops the challenge after millis. */
    private void challenge(long millis) {
        page(1).findViewById(R.id.startButton).performClick();
        // The challenge lasts millis of looper time; idle(0) afterwards runs the work the stop
        // posts.
        idle(millis);
        page(1).findViewById(R.id.startButton).performClick();
        idle(0);
    }

    /** The Plank tab's own float button (the feed page inside it has one too). */
    private View floatButton() {
        // Child 1 of the tab's root view.
        return ((ViewGroup) plankTab.getView()).getChildAt(1);
    }

    private View page(int position) {
        // Position 0 is the training page, 1 the challenge and 2 the records, as these tests use
        // them.
        return plankTab.getFragmentPagerAdapter().getItem(position).getView();
    }

    /** The seconds of the record page's challenge chart, today first. */
    private List<Integer> chart() {
        // Private field of the record page, read by reflection.
        return ReflectionHelpers.getField(plankTab.getFragmentPagerAdapter().getItem(2), "challengeRecordDurationList");
    }

    private ShadowSoundPool sounds() {
        // The fragment's private SoundPool, whose shadow records the resources played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(plankTab, "soundPool"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String today() {
        // Matches the date keys of the map returned by queryLatestRecord.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Sends only an ACTION_DOWN at (x, y) and returns whether the view consumed it, so a poll can
     * repeat the tap.
     */
    private static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Moves the main looper's clock forward and fires every task due within millis, with no real
     * waiting; 0 runs only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 200 times, sleeping 50 ms so background threads progress, then running due
     * main-looper work without moving its clock, so training timers stay still; fails the test if
     * the condition is still false after about 10 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
