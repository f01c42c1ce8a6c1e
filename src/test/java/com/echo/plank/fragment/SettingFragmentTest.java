/*
 * Robolectric tests for the preference screen in SettingActivity, reached both from the More tab
 * of MainActivity_ and by building the activity directly. The helpers drive it as a user would:
 * row finds the ListView position of the preference whose key equals a string resource, click taps
 * that row and idles the main looper, edit opens a row's dialog, types a value and confirms, and
 * summary reads back a preference's summary. Assertions then check each row's side effects: the
 * training plan label on the home screen, alarms held by ShadowAlarmManager, posted notifications,
 * the HTTP client's logging flag, the saved account, the clipboard and the activities started.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.SettingActivity;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.service.RemindReceiver;
import com.loopj.android.http.AsyncHttpClient;

import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void settingsFromTheMoreTabChangeTheTrainingPlan() {
        // The real home screen is built first so its plan label can be watched while the settings
        // change.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView plan = main.findViewById(R.id.current_train_plan_value);
        // The default plan: 3 sets of 30 s with 30 s rest.
        assertEquals("Plan: 3 sets of 30 s, 30 s rest", plan.getText().toString());
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Item 3 of the bottom navigation is the More tab; idling runs its fragment transaction
        // before the settings row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.settingsLinearLayout).performClick();
        // Robolectric records activity starts without launching them, so SettingActivity is built
        // from the recorded intent.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // The plan values are stored as strings, so they are read with getString.
        assertEquals("30", preferences.getString("duration_per_time", null));
        assertEquals("3", preferences.getString("times_set", null));
        assertEquals("30", summary(settings, R.string.duration_per_reset_key));

        edit(settings, R.string.duration_per_time_key, "45");
        edit(settings, R.string.times_per_set_key, "4");
        // A confirmed edit updates the row summary and also the plan label of the home activity
        // built above, which is still alive.
        assertEquals("45", summary(settings, R.string.duration_per_time_key));
        assertEquals("4", summary(settings, R.string.times_per_set_key));
        assertEquals("Plan: 4 sets of 45 s, 30 s rest", plan.getText().toString());

        // The plan falls back to the default for a count that is no use.
        edit(settings, R.string.duration_per_reset_key, "0");
        // A rest of 0 is not taken, so the label keeps its 30 s rest.
        assertEquals("Plan: 4 sets of 45 s, 30 s rest", plan.getText().toString());
        edit(settings, R.string.duration_per_reset_key, "20");
        // A positive rest is taken as entered, so the label now shows 20 s.
        assertEquals("Plan: 4 sets of 45 s, 20 s rest", plan.getText().toString());
    }

    @Test
    public void reminderSwitchAndTimeSetAndCancelTheDailyNotification() {
        // Built directly with reminders off, so no alarm exists until the switch is tapped.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // Turning reminders on schedules the default 22:00 reminder.
        click(settings, R.string.remind_enable_key);
        assertEquals("22:00", summary(settings, R.string.remind_time_key));
        assertDailyAt(alarms.peekNextScheduledAlarm(), 22, 0);

        click(settings, R.string.remind_time_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog holds its TimePicker as the first child of the custom view container.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:30", summary(settings, R.string.remind_time_key));
        // One alarm after the time change means the 22:00 alarm was replaced rather than joined by
        // a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertDailyAt(alarm, 7, 30);

        // The alarm's PendingIntent keeps the intent it wraps; sending it as a broadcast plays the
        // alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindReceiver.class.getName(), fired.getComponent().getClassName());
        settings.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // RemindReceiver must have posted a notification titled with plank_remind_title.
        assertEquals(settings.getString(R.string.plank_remind_title),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // The debug switch turns the logs on and off and leaves the reminder alone.
        click(settings, R.string.debug_key);
        // The logging flag lives on a static field of AsyncHttpClient, so it is read from the
        // class.
        assertTrue(AsyncHttpClient.log.isLoggingEnabled());
        click(settings, R.string.debug_key);
        assertFalse(AsyncHttpClient.log.isLoggingEnabled());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Switching reminders off cancels the alarm, leaving none scheduled.
        click(settings, R.string.remind_enable_key);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void accountRateCopyThanksAndVersionRows() {
        UserObject user = new UserObject();
        user.global_key = "plank_user";
        // A saved account makes the account row act as sign-out.
        AccountInfo.saveAccount(RuntimeEnvironment.getApplication(), user);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version row's summary shows the app's version name.
        assertEquals("3.1.9", summary(settings, R.string.version_kye));

        click(settings, R.string.account_key);
        assertFalse(AccountInfo.isLogin(settings));
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());

        // The rate row opens the market page for the app's package.
        click(settings, R.string.star_key);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.echo.plank"), market.getData());

        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair holds a row key and the text that tapping that row copies.
        Object[][] copies = {{R.string.weixin_key, "example_wx"}, {R.string.weixin_gzh_key, "example_gzh"},
                {R.string.qq_group_key, "100000001"}};
        for (Object[] copy : copies) {
            click(settings, (Integer) copy[0]);
            assertEquals(copy[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // ShadowToast gives only the latest toast, so only the last row's prompt is checked.
        assertEquals(settings.getString(R.string.clip_qq_prompt), ShadowToast.getTextOfLatestToast());

        click(settings, R.string.thanks_key);
        Intent thanks = shadowOf(settings).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), thanks.getComponent().getClassName());
        // The thanks row opens a post by its JSON URL in PostActivity, with links enabled.
        assertEquals("http://plank.example/?json=get_post&post_id=1614", thanks.getStringExtra("url"));
        assertTrue(thanks.getBooleanExtra("enableLink", false));
    }

    @Test
    public void aNewRemindTimeSetsNoAlarmWhileRemindersAreOff() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.string.remind_time_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setHour(7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:00", summary(settings, R.string.remind_time_key));
        // With reminders off, the new time changes the summary but schedules nothing.
        assertNull(shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    /**
     * Checks the trigger's local hour and minute, that it lies within the next 24 hours, and that
     * it repeats daily. Example: run at 23:00, a 07:30 reminder triggers 8.5 h later, on the next
     * day.
     */
    private static void assertDailyAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    /**
     * Opens the row's EditText dialog, replaces its text and confirms; idling lets listeners
     * posted to the main looper run before the caller checks the result.
     */
    private static void edit(Activity settings, int key, String value) {
        click(settings, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference with this key, as the user does. */
    private static void click(Activity settings, int key) {
        // The row's view is fetched from the adapter so performItemClick gets a view even for a
        // row that was never laid out.
        ListView list = settings.findViewById(android.R.id.list);
        int row = row(settings, key);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null summary into the text null instead of throwing.
     */
    private static String summary(Activity settings, int key) {
        ListView list = settings.findViewById(android.R.id.list);
        return String.valueOf(((Preference) list.getAdapter().getItem(row(settings, key))).getSummary());
    }

    /**
     * Matches by the key string, not by position or title; a key with no row fails the test with
     * that key in the message.
     */
    private static int row(Activity settings, int key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && settings.getString(key).equals(((Preference) item).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no row " + settings.getString(key));
    }
}
