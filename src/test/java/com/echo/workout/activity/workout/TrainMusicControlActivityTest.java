/*
 * Covers background music end to end. TrainMusicControlActivity is started with the song names and
 * base folder that the training screen's music button sends. Robolectric returns a real
 * BgMusicService's binder for its bindService. Tests drive the music switch, the previous and next
 * buttons and the two volume bars. They then read the service's private mediaPlayer by reflection,
 * along with the values PreferencesUtils saved. Further cases cover a stale saved index with music
 * off, a connection lost and restored, the service keeping a saved volume, and releasing a paused
 * player. Song files are created empty, and clip lengths come from the media info given to
 * ShadowMediaPlayer.
 */
package com.echo.workout.activity.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.service.BgMusicService;
import com.echo.workout.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrainMusicControlActivityTest {

    @Test
    public void theSwitchSongsAndVolumesReachTheServiceAndStayInThePreferences() throws Exception {
        // A long clip: the looping player would otherwise restart on every idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        BgMusicService service = Robolectric.setupService(BgMusicService.class);
        // The service is created directly and its binder registered for its component, so the
        // activity's bind connects to this instance and both act on one player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BgMusicService.class), service.onBind(null));
        File base = new File(Environment.getExternalStorageDirectory(), "videos_cache");
        // Creates empty song files in a videos_cache folder on external storage, which is the
        // folder bgMusicBasePath points to.
        base.mkdirs();
        ArrayList<String> songs = new ArrayList<>(Arrays.asList("bg-music.mp3", "warm-up.mp3"));
        for (String song : songs) {
            new File(base, song).createNewFile();
        }
        // The extras TrainFragment's music button sends.
        Intent intent = new Intent(app, TrainMusicControlActivity.class).putStringArrayListExtra("songs", songs)
                .putExtra("bgMusicBasePath", base.getPath());
        ActivityController<TrainMusicControlActivity> controller = Robolectric.buildActivity(TrainMusicControlActivity.class, intent).setup();
        TrainMusicControlActivity activity = controller.get();
        // Runs the main-looper work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first song is named by its file name without .mp3, and at index 0 the previous
        // button is hidden.
        assertEquals("bg-music", ((TextView) activity.findViewById(R.id.songNameTextView)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.preImageButton).getVisibility());

        // Next moves to index 1, the last song, so the next button is hidden in turn. After an
        // idle the service must be playing that song.
        activity.findViewById(R.id.nextImageButton).performClick();
        assertEquals("warm-up", ((TextView) activity.findViewById(R.id.songNameTextView)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextImageButton).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(service).isPlaying());

        // A music-bar progress of 40 reaches the player as a left volume of 0.4, so progress is
        // divided by 100.
        drag(activity, R.id.bgMusicVolumeSeekBar, 40);
        drag(activity, R.id.countVolumeSeekBar, 30);
        // The count bar's 30 does not touch the player; it is checked later as commandVolume 0.3.
        assertEquals(0.4f, shadowOf(player(service)).getLeftVolume(), 0.001f);

        // Switching music off shows the disabled text and leaves the service holding no player.
        activity.findViewById(R.id.bgMusicSwitchButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bgMusicDisabledTextView).getVisibility());
        assertNull(player(service));
        // Pausing the activity must have saved the settings: music off, index 1, and volumes of
        // 0.4 and 0.3.
        controller.pause();
        assertFalse(PreferencesUtils.getBoolean(activity, "bgMusicEnabled", true));
        assertEquals(1, PreferencesUtils.getInt(activity, "currentBgMusicIndex", 0));
        assertEquals(0.4f, PreferencesUtils.getFloat(activity, "volumeLeft", 0), 0.001f);
        assertEquals(0.3f, PreferencesUtils.getFloat(activity, "commandVolume", 0), 0.001f);

        // Switching back on brings the control layout back and starts a new player at the saved
        // left volume of 0.4.
        controller.resume();
        activity.findViewById(R.id.bgMusicSwitchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bgMusicControlLinearLayout).getVisibility());
        assertTrue(player(service).isPlaying());
        assertEquals(0.4f, shadowOf(player(service)).getLeftVolume(), 0.001f);
    }

    @Test
    public void withMusicOffAStaleSongIndexOpensOnTheFirstSongAndClosingUnbindsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putBoolean(app, "bgMusicEnabled", false);
        // Index 5 lies past the two songs, so with music off the screen must fall back to the
        // first song.
        PreferencesUtils.putInt(app, "currentBgMusicIndex", 5);
        ActivityController<TrainMusicControlActivity> controller = Robolectric.buildActivity(TrainMusicControlActivity.class, songs(app)).setup();
        assertEquals("bg-music", ((TextView) controller.get().findViewById(R.id.songNameTextView)).getText().toString());
        // As on a device, unbinding a connection that was never bound throws.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Teardown must not unbind, because the shadow now throws on unbinding a connection that
        // was never bound.
        controller.pause().stop().destroy();
    }

    @Test
    public void aSongPickedWhileTheServiceIsLostPlaysOnceItIsBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        BgMusicService service = Robolectric.setupService(BgMusicService.class);
        ComponentName name = new ComponentName(app, BgMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        TrainMusicControlActivity activity = Robolectric.buildActivity(TrainMusicControlActivity.class, songs(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service's process dies and is restarted, as the system reports it to a bound screen.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(name);
        // Next is pressed while no service is connected. The new song must be shown and start
        // playing once the service is back.
        activity.findViewById(R.id.nextImageButton).performClick();
        connection.onServiceConnected(name, service.onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("warm-up", ((TextView) activity.findViewById(R.id.songNameTextView)).getText().toString());
        assertTrue(player(service).isPlaying());
    }

    /**
     * Builds the same launch intent as the first test, with the two empty song files in
     * videos_cache.
     */
    private static Intent songs(Application app) throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "videos_cache");
        base.mkdirs();
        ArrayList<String> songs = new ArrayList<>(Arrays.asList("bg-music.mp3", "warm-up.mp3"));
        for (String song : songs) {
            new File(base, song).createNewFile();
        }
        return new Intent(app, TrainMusicControlActivity.class).putStringArrayListExtra("songs", songs).putExtra("bgMusicBasePath", base.getPath());
    }

    @Test
    public void aServiceClosedBeforeAnySongKeepsTheSavedVolume() {
        // A saved left volume of 0.5 must survive a service that is created, bound and destroyed
        // without ever playing a song.
        PreferencesUtils.putFloat(RuntimeEnvironment.getApplication(), "volumeLeft", 0.5f);
        Robolectric.buildService(BgMusicService.class).create().bind().destroy();
        assertEquals(0.5f, PreferencesUtils.getFloat(RuntimeEnvironment.getApplication(), "volumeLeft", 0), 0.001f);
    }

    @Test
    public void stoppingAPausedSongReleasesItsPlayer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        File song = new File(Environment.getExternalStorageDirectory(), "bg-music.mp3");
        song.createNewFile();
        BgMusicService service = Robolectric.setupService(BgMusicService.class);
        service.play(song.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = player(service);
        service.pause();
        service.stop();
        // MediaPlayer enters its END state only through release(), so this shows that stop
        // released the player even though it was paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * setProgress alone reports fromUser as false, so the listener is called again with true,
     * letting the change count as the user's.
     */
    private static void drag(TrainMusicControlActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Reads BgMusicService's private mediaPlayer field; null means the service holds no player.
     */
    private static MediaPlayer player(BgMusicService service) throws Exception {
        Field field = BgMusicService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}
