/*
 * A sliding full-screen panel for the training screen's background music: it shows the current
 * song name without its extension, steps through a song list passed in the intent, turns music on
 * or off, and sets two volumes, one for the count voice and one for the music. init loads the
 * saved song index, both volumes and the on/off flag from preferences. It then calls
 * switchBgMusicState, which starts and binds BgMusicService or stops it. When the service
 * connects, it plays the current file if a play was queued before binding, and each file path is
 * the base path joined to a song name. onPause writes all four settings back, and onDestroy
 * unbinds only if switchBgMusicState did the binding.
 */
package com.echo.workout.activity.workout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.constant.Constant;
import com.echo.workout.service.BgMusicService;
import com.echo.workout.utils.PreferencesUtils;
import com.klinker.android.sliding.SlidingActivity;
import com.kyleduo.switchbutton.Configuration;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.util.List;

public class TrainMusicControlActivity extends SlidingActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private ImageButton exitImageButton;
    private SwitchButton switchButton;
    private LinearLayout bgMusicControlLinearLayout;
    private TextView bgMusicDisabledTextView;
    private SeekBar countVolumeSeekBar;
    private SeekBar bgMusicVolumeSeekBar;
    /**
     * Both volumes are fractions set from seek bar progress 0..100 divided by 100, so progress 65
     * gives 0.65; they are written to preferences in onPause.
     */
    private float bgMusicVolume;
    private float commandVolume;
    private TextView bgMusicTextView;
    private ImageButton preImageButton;
    private ImageButton nextImageButton;
    /**
     * Bare file names from the intent; each is joined to bgMusicBasePath before playing.
     */
    private List<String> songs;
    private String bgMusicBasePath;
    private String bgMusicName;
    private int currentBgMusicIndex = 0;
    private BgMusicService bgMusicService;
    /**
     * When true, onServiceConnected plays the current song right away; it is set when a song is
     * picked before the service has connected.
     */
    private boolean startPlayAfterBinding = false;
    /**
     * Set only when switchBgMusicState binds, and checked in onDestroy before unbinding.
     */
    private boolean bgMusicServiceBound = false;


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast relies on BgMusicService returning its BgMusicBinder from binding.
            bgMusicService = ((BgMusicService.BgMusicBinder) iBinder).getService();
            if (startPlayAfterBinding) {
                // Reads bgMusicName at connect time, so a song chosen while binding was pending is
                // the one that plays.
                bgMusicService.play(bgMusicBasePath + bgMusicName);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, song changes queue their play and music volume changes
            // are ignored until the next connection.
            bgMusicService = null;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.preImageButton://上一首
                preBgMusic();
                break;
            case R.id.nextImageButton://下一首
                nextBgMusic();
                break;
            case R.id.exitImageButton:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one song and does nothing at index 0; for example, index 1 goes to 0, which hides
     * the previous button and shows the next one.
     */
    private void preBgMusic() {
        if (currentBgMusicIndex > 0) {
            currentBgMusicIndex--;
            if (currentBgMusicIndex == 0) {
                preImageButton.setVisibility(View.INVISIBLE);
            }
            nextImageButton.setVisibility(View.VISIBLE);

            bgMusicName = songs.get(currentBgMusicIndex);
            // Cuts at the last dot, so "run.mp3" shows as "run" and "a.b.mp3" as "a.b"; a name
            // with no dot shows in full.
            bgMusicTextView.setText(bgMusicName.substring(0, bgMusicName.lastIndexOf('.') != -1 ? bgMusicName.lastIndexOf('.') : bgMusicName.length()));
            if (bgMusicService != null) {
                bgMusicService.play(bgMusicBasePath + bgMusicName);
            } else {
                startPlayAfterBinding = true;
            }
        }
    }

    /**
     * Steps forward one song; with three songs, index 1 becomes 2, which equals size - 1 and hides
     * the next button.
     */
    private void nextBgMusic() {
        if (currentBgMusicIndex < songs.size()) {
            currentBgMusicIndex++;
            if (currentBgMusicIndex == songs.size() - 1) {
                nextImageButton.setVisibility(View.INVISIBLE);
            }
            preImageButton.setVisibility(View.VISIBLE);
            bgMusicName = songs.get(currentBgMusicIndex);
            bgMusicTextView.setText(bgMusicName.substring(0, bgMusicName.lastIndexOf('.') != -1 ? bgMusicName.lastIndexOf('.') : bgMusicName.length()));
            if (bgMusicService != null) {
                bgMusicService.play(bgMusicBasePath + bgMusicName);
            } else {
                startPlayAfterBinding = true;
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        disableHeader();
        enableFullscreen();
        setContent(R.layout.activity_train_music_control);
        // The hardware volume keys adjust the media stream while this panel is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        exitImageButton = (ImageButton) findViewById(R.id.exitImageButton);
        switchButton = (SwitchButton) findViewById(R.id.bgMusicSwitchButton);
        bgMusicControlLinearLayout = (LinearLayout) findViewById(R.id.bgMusicControlLinearLayout);
        bgMusicDisabledTextView = (TextView) findViewById(R.id.bgMusicDisabledTextView);
        countVolumeSeekBar = (SeekBar) findViewById(R.id.countVolumeSeekBar);
        bgMusicVolumeSeekBar = (SeekBar) findViewById(R.id.bgMusicVolumeSeekBar);
        bgMusicTextView = (TextView) findViewById(R.id.songNameTextView);
        preImageButton = (ImageButton) findViewById(R.id.preImageButton);
        nextImageButton = (ImageButton) findViewById(R.id.nextImageButton);

        bgMusicVolumeSeekBar.setOnSeekBarChangeListener(this);
        countVolumeSeekBar.setOnSeekBarChangeListener(this);
        preImageButton.setOnClickListener(this);
        exitImageButton.setOnClickListener(this);
        nextImageButton.setOnClickListener(this);

        bgMusicVolume = PreferencesUtils.getFloat(this, Constant.BG_MUSIC_VOLUME_BG_LEFT, Constant.BG_MUSIC_DEFAULT_VOLUME);

        commandVolume = PreferencesUtils.getFloat(this, Constant.COMMAND_VOLUME, Constant.COMMAND_DEFAULT_VOLUME);
        // Only the count slider is restored here; the music slider is restored in
        // switchBgMusicState, and only when music is on.
        countVolumeSeekBar.setProgress((int) (commandVolume * 100f));

        switchButton.setOnCheckedChangeListener((compoundButton, b) -> {
            switchBgMusicState(b);
        });

        new Handler().postDelayed(() -> {
            exitImageButton.animate().rotation(360f).start();
        }, 400);

        Intent intent = getIntent();
        // The intent must carry a non-empty "songs" list and a base path, because both are used
        // below without null checks.
        songs = intent.getStringArrayListExtra("songs");
        bgMusicBasePath = intent.getStringExtra(Constant.BG_MUSIC_BASE_PATH);
        // Makes the join a valid path: "/sdcard/music" plus "run.mp3" gives
        // "/sdcard/music/run.mp3".
        if (!bgMusicBasePath.endsWith("/")) {
            bgMusicBasePath += File.separator;
        }
        // The saved index selects from the songs list passed in now; an index past its end falls
        // back to the first song, as the training screen plays it.
        currentBgMusicIndex = PreferencesUtils.getInt(this, Constant.CURRENT_BG_MUSIC_INDEX, 0);
        if (currentBgMusicIndex >= songs.size()) {
            currentBgMusicIndex = 0;
        }

        bgMusicName = songs.get(currentBgMusicIndex);
        bgMusicTextView.setText(bgMusicName.substring(0, bgMusicName.lastIndexOf('.') != -1 ? bgMusicName.lastIndexOf('.') : bgMusicName.length()));

        // With a single song, both checks pass and both arrow buttons are hidden.
        if (currentBgMusicIndex == 0) {
            preImageButton.setVisibility(View.INVISIBLE);
        }
        if (currentBgMusicIndex == songs.size() - 1) {
            nextImageButton.setVisibility(View.INVISIBLE);
        }

        // Music counts as on when nothing has been saved yet.
        boolean bgMusicEnabled = PreferencesUtils.getBoolean(this, Constant.BG_MUSIC_ENABLED, true);
        switchBgMusicState(bgMusicEnabled);
        if (bgMusicEnabled) {
            bindService(new Intent(this, BgMusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }else{
            // Start playing as soon as the service gets bound later
            startPlayAfterBinding = true;
        }
    }

    /**
     * Applies the on/off state to the UI and the service. Turning on starts and binds the service
     * the first time, or replays the current song if already connected. Turning off stops playback
     * but keeps the binding.
     */
    private void switchBgMusicState(boolean open) {
        Configuration configuration = switchButton.getConfiguration();
        if (open) {
            configuration.setThumbDrawable(getResources().getDrawable(R.drawable.circle_30));
            bgMusicControlLinearLayout.setVisibility(View.VISIBLE);
            bgMusicDisabledTextView.setVisibility(View.GONE);
            if (bgMusicService == null) {
                // startService keeps the service running apart from this screen's binding.
                startService(new Intent(this, BgMusicService.class));
                bindService(new Intent(this, BgMusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                bgMusicServiceBound = true;
            }else {
                bgMusicService.play(bgMusicBasePath+bgMusicName);
            }
            bgMusicVolumeSeekBar.setProgress((int) (bgMusicVolume * 100f));
        } else {
            configuration.setThumbDrawable(getResources().getDrawable(R.drawable.circle_30));
            bgMusicControlLinearLayout.setVisibility(View.GONE);
            bgMusicDisabledTextView.setVisibility(View.VISIBLE);
            if (bgMusicService != null) {
                bgMusicService.stop();
            }
        }
        // Writes the configuration back and syncs the switch, so a call from init shows the saved
        // state.
        switchButton.setConfiguration(configuration);
        switchButton.setChecked(open);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause means the next init reads back the latest switch state, song index
        // and volumes.
        PreferencesUtils.putBoolean(this, Constant.BG_MUSIC_ENABLED, switchButton.isChecked());
        PreferencesUtils.putInt(this, Constant.CURRENT_BG_MUSIC_INDEX, currentBgMusicIndex);
        PreferencesUtils.putFloat(this, Constant.BG_MUSIC_VOLUME_BG_LEFT, bgMusicVolume);
        PreferencesUtils.putFloat(this, Constant.COMMAND_VOLUME, commandVolume);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a screen that bound the service unbinds it; music left off never binds.
        if (bgMusicServiceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Skips setProgress calls made by init and switchBgMusicState, so restoring the sliders
        // does not rewrite the stored volumes.
        if (!fromUser) return;
        int id = seekBar.getId();
        switch (id) {
            case R.id.countVolumeSeekBar:
                // Only stored here; it is passed on through preferences in onPause.
                commandVolume = i / 100f;
                break;
            case R.id.bgMusicVolumeSeekBar:
                if(bgMusicService != null) {
                    // The same level goes to both channels, and the value changes only while the
                    // service is connected.
                    bgMusicVolume = i / 100f;
                    bgMusicService.setVolume(bgMusicVolume, bgMusicVolume);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty bodies that only satisfy SeekBar.OnSeekBarChangeListener.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
