/*
 * Plays one background-music file on a loop through a single MediaPlayer and follows system audio
 * focus. Clients bind, get the service through BgMusicBinder, then call play, pause, resume, stop
 * and setVolume. play creates the player and AudioManager lazily, resets the player for each new
 * track, and leaves the actual start to onPrepared after asynchronous preparation. onError and
 * stop release the player and null it, so the next play builds a fresh one with the stored
 * volumes.
 */
package com.echo.workout.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.echo.workout.constant.Constant;
import com.echo.workout.utils.PreferencesUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Description:
 * 背景音乐播放器
 */
public class BgMusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	public class BgMusicBinder extends Binder {
		public BgMusicService getService() {
			return BgMusicService.this;
		}
	}

	private final Binder bgMusicBinder = new BgMusicBinder();

	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	float leftVolume; //左声道
	float rightVolume;//右声道

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
		// The released player is nulled so that a later play() creates a new one instead of
		// touching a released instance.
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
		audioManager.abandonAudioFocus(this);
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		leftVolume = PreferencesUtils.getFloat(this, Constant.BG_MUSIC_VOLUME_BG_LEFT, Constant.BG_MUSIC_DEFAULT_VOLUME);
		rightVolume = PreferencesUtils.getFloat(this, Constant.BG_MUSIC_VOLUME_BG_RIGHT, Constant.BG_MUSIC_DEFAULT_VOLUME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			audioManager.abandonAudioFocus(this);
		}
		// Volumes are saved here and read back by onCreate and when play() creates a new player.
		PreferencesUtils.putFloat(this, Constant.BG_MUSIC_VOLUME_BG_LEFT, leftVolume);
		PreferencesUtils.putFloat(this, Constant.BG_MUSIC_VOLUME_BG_RIGHT, rightVolume);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return bgMusicBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; the intent itself is not
		// read.
		return START_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Looping is switched on once playback starts, so the track repeats until pause or stop.
		if (!player.isPlaying()) {
			player.start();
			player.setLooping(true);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		onAudioFocusChangeQuite(focusChange);
	}

	private void onAudioFocusChangeQuite(int focusChange){
		try {
			// Only transient loss and gain are handled; permanent loss and ducking leave playback
			// as it is, and player state exceptions are swallowed.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Lost focus for a short time, pause
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// Gained focus, resume
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			// player state errors are ignored
		}
	}

	/**
	 * 播放背景音乐
	 */
	public void play(String path) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);

			//左右声道
			leftVolume = PreferencesUtils.getFloat(this, Constant.BG_MUSIC_VOLUME_BG_LEFT, Constant.BG_MUSIC_DEFAULT_VOLUME);
			rightVolume = PreferencesUtils.getFloat(this, Constant.BG_MUSIC_VOLUME_BG_RIGHT, Constant.BG_MUSIC_DEFAULT_VOLUME);
			mediaPlayer.setVolume(leftVolume, rightVolume);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		} else {
			// reset returns an existing player to the idle state, which is required before a new
			// data source can be set.
			mediaPlayer.reset();
		}
		int focus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// If focus is refused, nothing is loaded and the player stays idle.
		if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			try {
				FileInputStream fis = new FileInputStream(path);
				FileDescriptor fd = fis.getFD();
				mediaPlayer.setDataSource(fd);
				fis.close();
				// Playback begins in onPrepared; any exception while opening or preparing is
				// printed and swallowed.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止播放背景音乐
	 */
	public void stop() {
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
			audioManager = null;
		}
	}

	/**
	 * 暂停播放背景音乐
	 */
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (audioManager != null) {
			// pause gives up focus, and resume requests it again.
			audioManager.abandonAudioFocus(this);
		}
	}

	/**
	 * 继续播放背景音乐
	 */
	public void resume(){
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * 左右声道 leftVolume 0-1.0f  rightVolume 0-1.0f
	 */
	public void setVolume(float left, float right) {
		// With no player the call is ignored and the fields keep their old values. Otherwise the
		// values live only in the fields until onDestroy saves them.
		if(mediaPlayer == null) {
			return;
		}
		mediaPlayer.setVolume(left, right);
		leftVolume = left;
		rightVolume = right;
	}
}
