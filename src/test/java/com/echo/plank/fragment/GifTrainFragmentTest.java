/*
 * Robolectric tests of the Train tab of GifActivity, timed entirely by the main looper's clock.
 * step advances that clock, so gif loops, rest countdowns and training timers fire as simulated
 * time passes. open writes the three gifs and launches GifActivity; start taps the start/stop
 * button, which asks for confirmation while training runs. Tests read progress, action and rest
 * views by id, check analytics events through ShadowLog lines tagged MobclickAgent, and replace
 * AudioHelper fields by reflection. away detaches and reattaches the training fragment, so its
 * view is rebuilt while training goes on.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.GifActivity;
import com.echo.plank.helper.AudioHelper;

import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInRule;

/**
 * The stand-in's gifs play one 100 ms loop each; the looper's clock runs the loops and timers.
 */
@RunWith(RobolectricTestRunner.class)
public class GifTrainFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();

    private GifActivity activity;

    /** Opens the workout as its entry does, with its gifs downloaded. */
    private void open(String title, String workoutName) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gif");
        dir.mkdirs();
        for (String name : new String[]{"crunch.gif", "plank.gif", "side_plank.gif"}) {
            Files.write(new File(dir, name).toPath(), server.get().media.file(name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifActivity.class)
                .putExtra("title", title).putExtra("workoutName", workoutName);
        activity = Robolectric.buildActivity(GifActivity.class, intent).setup().get();
    }

    /**
     * idleFor moves the clock on and runs every task due within that span; step(0) runs only tasks
     * already due.
     */
    private static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void start() {
        activity.findViewById(R.id.startButton).performClick();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The trailing space after the name keeps one event from matching a longer name with the same
     * start; for example, "gif_train" does not match "event gif_train_start …".
     */
    private boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event " + event + " ")) {
                return true;
            }
        }
        return false;
    }

    /** Each load completes 150 ms later, longer than a gif loop, on the main looper as the pool reports it. */
    private static class LoadingSoundPool extends SoundPool {
        /**
         * The listener is stored because load calls it later. loaded numbers loads in call order,
         * 1, 2, 3 and so on.
         */
        private OnLoadCompleteListener listener;
        private int loaded;

        LoadingSoundPool() {
            // Up to three streams on the music stream, with a quality value of 0.
            super(3, AudioManager.STREAM_MUSIC, 0);
        }

        @Override
        public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        public int load(AssetFileDescriptor afd, int priority) {
            int id = ++loaded;
            // The id is captured per call, and a status of 0 reports a successful load 150 ms
            // after the request.
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onLoadComplete(this, id, 0), 150);
            return id;
        }
    }

    /**
     * getDeclaredField finds the field whatever its access modifier; setAccessible lets the test
     * read and replace it.
     */
    private static Field audioField(String name) throws Exception {
        Field field = AudioHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void countsTheCrunchesRestsTimesThePlankThenOffersToShare() throws Exception {
        open("Plank basics", "plank_basics.json");
        // Replaces the pool on the singleton after open and before start, so every prompt played
        // from here on loads late.
        audioField("soundPool").set(AudioHelper.getInstance(), new LoadingSoundPool());
        assertEquals("Plank basics", activity.getTitle().toString());
        // Plank basics is Crunch five times, then Plank for 30 seconds.
        assertEquals("Action 1 of 2", text(R.id.trainInfoTextView));
        assertEquals("Crunch: 5 times", text(R.id.actionInfoTextView));

        start();
        assertEquals("Stop", text(R.id.startButton));
        assertEquals("Training started", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("gif_train_start"));
        // One 100 ms loop counts one crunch: after 400 ms the count is 4/5, and the fifth loop,
        // ending at 500 ms, finishes the action.
        step(400);
        assertEquals("4/5", text(R.id.actionProgressTextView));
        assertEquals("Action 1 of 2", text(R.id.trainInfoTextView));

        step(100);
        assertEquals("Action 2 of 2", text(R.id.trainInfoTextView));
        assertEquals("Plank: 30 seconds", text(R.id.actionInfoTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restLayout).getVisibility());
        // The 30 s rest ends and the plank starts counting at 1/30. After 29 s more it reads
        // 30/30, and one more second finishes the workout.
        step(30_000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.restLayout).getVisibility());
        assertEquals("1/30", text(R.id.actionProgressTextView));
        step(29_000);
        assertEquals("30/30", text(R.id.actionProgressTextView));

        step(1_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_train_plan), message(dialog));
        // Finishing resets the button and the action info to the first action.
        assertEquals("Start", text(R.id.startButton));
        assertEquals("Action 1 of 2", text(R.id.trainInfoTextView));
        // 150 ms lets the last posted load completions arrive before the id map is read.
        step(150);
        // Each prompt keeps the id of its own load; loads are numbered in the order first played.
        assertEquals("{1.mp3=2, 2.mp3=3, 3.mp3=4, 4.mp3=5, 5.mp3=6, finish.mp3=8, ready.mp3=1, rest.mp3=7}",
                new TreeMap<>((Map<?, ?>) audioField("soundIdMap").get(AudioHelper.getInstance())).toString());

        // Confirming starts the share activity; step(0) runs what the click posted. The intent
        // names an image file that exists.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaopaoAddActivity_.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isSharing", false));
        assertTrue(new File(share.getStringExtra("shareImgPath")).isFile());
    }

    @Test
    public void stopAsksFirstThenGoesBackToTheFirstAction() throws Exception {
        open("Plank basics", "plank_basics.json");
        start();
        // 250 ms covers two full loops, so the count reads 2/5.
        step(250);
        assertEquals("2/5", text(R.id.actionProgressTextView));

        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.give_up_train_info), message(dialog));
        // Declining the give-up dialog leaves training running: 100 ms later the count is 3/5, and
        // no cancel event is logged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        step(100);
        assertEquals("3/5", text(R.id.actionProgressTextView));
        assertFalse(logged("gif_train_cancel"));

        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step(0);
        assertTrue(logged("gif_train_cancel"));
        assertEquals("Start", text(R.id.startButton));
        step(1_000);
        assertEquals("1/5", text(R.id.actionProgressTextView));
        assertEquals("Action 1 of 2", text(R.id.trainInfoTextView));
    }

    @Test
    public void eachTimedActionRunsItsOwnSecondsWithAThirtySecondRestBetweenActions() throws Exception {
        // Side plank 20 s, crunch 3 times, plank 30 s.
        open("Core flow", "core_flow.json");
        // A timed action shows elapsed whole seconds plus one, so 19 s into the 20 s side plank
        // reads 20/20.
        start();
        step(19_000);
        assertEquals("20/20", text(R.id.actionProgressTextView));
        assertEquals("Action 1 of 3", text(R.id.trainInfoTextView));

        // At 20 s the action ends and the 30 s rest begins, with the button disabled until the
        // rest is over.
        step(1_000);
        assertEquals("Action 2 of 3", text(R.id.trainInfoTextView));
        assertEquals("Crunch: 3 times", text(R.id.actionInfoTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restLayout).getVisibility());
        assertFalse(activity.findViewById(R.id.startButton).isEnabled());
        // Whole seconds, truncated: a frame that Robolectric draws moves its clock on by 1 ms.
        assertEquals(30, Integer.parseInt(text(R.id.countDownTextView)), 1);
        step(10_000);
        assertEquals(20, Integer.parseInt(text(R.id.countDownTextView)), 1);
        // 29.9 s into the rest, the crunch's 1/3 is already shown while the rest layout stays
        // visible; the next 100 ms ends the rest.
        step(19_900);
        assertEquals("1/3", text(R.id.actionProgressTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restLayout).getVisibility());

        step(100);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.restLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.startButton).isEnabled());
        // Three counted loops, however the first lines up with the rest's end.
        step(450);
        assertEquals("Action 3 of 3", text(R.id.trainInfoTextView));
        // A 30 s rest, then 20.5 s of plank: 20 whole seconds plus one gives 21/30.
        step(30_000);
        step(20_500);
        assertEquals("21/30", text(R.id.actionProgressTextView));
        assertEquals("Stop", text(R.id.startButton));

        // Ten more seconds complete the 30 s plank and bring up the share dialog.
        step(10_000);
        assertEquals(activity.getString(R.string.share_train_plan), message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals("Action 1 of 3", text(R.id.trainInfoTextView));
    }

    /** Destroys the training page's view, the fragment staying attached, or builds it again. */
    private void away(boolean away) {
        // FragmentPagerAdapter tags the fragment at position 0 of the pager this way. detach
        // destroys its view but keeps the fragment; attach builds the view again.
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment train = manager.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        (away ? manager.beginTransaction().detach(train) : manager.beginTransaction().attach(train)).commitNow();
    }

    @Test
    public void restsThatEndWhileThePageIsAwayGoOnWithTheNextActionOnReturn() throws Exception {
        open("Core flow", "core_flow.json");
        start();
        // The side plank ends at 20 s. The page is away for 10 s of the rest, so on return the
        // rest is still shown and the button is still disabled.
        step(20_000);
        away(true);
        step(10_000);
        away(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restLayout).getVisibility());
        assertFalse(activity.findViewById(R.id.startButton).isEnabled());
        away(true);
        // Away for 20 s more, the rest ends at 30 s in total. On return the crunch is current, and
        // three 100 ms loops plus margin reach action 3.
        step(20_000);
        away(false);
        assertEquals("Crunch: 3 times", text(R.id.actionInfoTextView));
        step(350);
        assertEquals("Action 3 of 3", text(R.id.trainInfoTextView));

        away(true);
        // The 30 s rest passes while the page is away; on return the plank is running, and 30 s
        // later the share dialog is shown.
        step(30_000);
        away(false);
        assertEquals("Stop", text(R.id.startButton));
        step(30_000);
        assertEquals(activity.getString(R.string.share_train_plan), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aTimedActionWhoseGifIsMissingStillRuns() throws Exception {
        open("Core flow", "core_flow.json");
        // The gif is deleted after open, and the away cycle rebuilds the view without it. The 20 s
        // action still ends on time alone.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "gif/side_plank.gif").delete();
        away(true);
        away(false);
        start();
        step(20_000);
        assertEquals("Action 2 of 3", text(R.id.trainInfoTextView));
    }
}
