/*
 * Keeps one shared player for video, one for spoken audio clips, and a SoundPool of up to six
 * streams for short cue sounds. init() must run before getInstance() returns anything, and
 * release() tears all of it down and clears the instance. playAudio picks a clip from the asset
 * folder named by the AUDIO_NAME preference and otherwise reads it from external storage, then
 * plays it at the COMMAND_VOLUME preference. loadSoundAsync loads the cue files into the pool on a
 * background task. The pool's load listener closes each asset descriptor and tells the caller once
 * none are still pending.
 */
package com.echo.workout.helper;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.echo.workout.WorkoutKit;
import com.echo.workout.config.Config;
import com.echo.workout.constant.Constant;
import com.echo.workout.utils.PreferencesUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaHelper {
	/**
	 * Holds null until init() runs, and again after release().
	 */
	private static MediaHelper instance;
	private MediaPlayer videoMediaPlayer;
	private MediaPlayer audioMediaPlayer;
	private SoundPool audioSoundPool;
	private SoundPoolLoadCompleteListener soundLoadCompleteListener;
	/**
	 * Maps a cue file name to its SoundPool sample id. loadSound fills it, and
	 * playSoundInSoundPool(String), loadSoundAsync and release read it.
	 */
	private Map<String, Integer> soundIdMap;
	/**
	 * Asset descriptors keyed by sample id, kept open while the pool loads each sample. When this
	 * map becomes empty, every pending load has been reported.
	 */
	private Map<Integer, AssetFileDescriptor> audioAssetFileDescriptorMap;
	private LoadSoundCompleteListener loadSoundCompleteListener;

	private MediaHelper() {
		videoMediaPlayer = new MediaPlayer();
		audioMediaPlayer = new MediaPlayer();
		// Allows at most six cue streams at once on the music stream; the last argument is the
		// sample-rate converter quality.
		audioSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundLoadCompleteListener = new SoundPoolLoadCompleteListener();
		audioSoundPool.setOnLoadCompleteListener(soundLoadCompleteListener);
		soundIdMap = new HashMap<>();
		audioAssetFileDescriptorMap = new HashMap<>();
	}

	/**
	 * Returns null before init() has run and after release().
	 */
	public static MediaHelper getInstance() {
		return instance;
	}

	public static void init() {
		if (instance == null) {
			instance = new MediaHelper();
		}
	}

	/**
	 * Releases the players, unloads every sound named in the map, then releases the pool. Any
	 * exception is printed and swallowed, so later steps are skipped after the first failure. The
	 * instance is dropped, so the next init() builds a new one.
	 */
	public static void release() {
		if (instance != null) {
			try {
				instance.videoMediaPlayer.release();
				instance.audioMediaPlayer.release();
				for (String audioName : instance.soundIdMap.keySet()) {
					int soundId = instance.soundIdMap.get(audioName);
					instance.audioSoundPool.unload(soundId);
				}
				instance.audioSoundPool.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;

		}
	}

	/**
	 * Returns null for a null or empty name. Otherwise it returns the shared audio player, already
	 * started, so each new call resets and replaces the clip that was playing. Exceptions from
	 * listing assets, opening the file or preparing reach the caller.
	 */
	public MediaPlayer playAudio(String audioName, MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnErrorListener onErrorListener) throws Exception {
		if (TextUtils.isEmpty(audioName)) {
			return null;
		} else {
			boolean isFromAssets = false;
			WorkoutKit app = WorkoutKit.getInstance();
			String audioFolderName = PreferencesUtils.getString(app, Constant.AUDIO_NAME, Constant.DEFAULT_COACH_AUDIO_NAME);
			// Only exact file names directly inside the folder match. A match is read from assets;
			// any other name is read from external storage.
			String[] assetsAudioNames = app.getAssets().list("audio/" + audioFolderName);
			if (assetsAudioNames != null) {
				for (String tmpAudioName : assetsAudioNames) {
					if (audioName.equals(tmpAudioName)) {
						isFromAssets = true;
						break;
					}
				}
			}

			// The same player is reused on every call, so it must be reset to the idle state
			// before it can accept a new data source.
			audioMediaPlayer.reset();
			if (isFromAssets) {
				String assetFileName = "audio/" + PreferencesUtils.getString(app, Constant.AUDIO_NAME, Constant.DEFAULT_COACH_AUDIO_NAME) + "/" + audioName;

				AssetFileDescriptor fd = app.getAssets().openFd(assetFileName);
				audioMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				// The player takes the descriptor inside setDataSource, so the descriptor is
				// closed right after that call.
				fd.close();
			} else {
				// The clip name is appended straight after VIDEO_CACHE_DIR, with no separator
				// added here.
				String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR + audioName;
				FileInputStream fileInputStream = new FileInputStream(pathName);
				FileDescriptor fd = fileInputStream.getFD();
				audioMediaPlayer.setDataSource(fd);
				fileInputStream.close();
			}
			float audioVolume = PreferencesUtils.getFloat(WorkoutKit.getInstance(), Constant.COMMAND_VOLUME, Constant.COMMAND_DEFAULT_VOLUME);
			audioMediaPlayer.setVolume(audioVolume, audioVolume);
			audioMediaPlayer.setOnCompletionListener(onCompletionListener);
			audioMediaPlayer.setOnErrorListener(onErrorListener);
			// prepare() blocks until the clip is ready and throws if the data cannot be played, so
			// start() is reached only after a successful prepare.
			audioMediaPlayer.prepare();
			audioMediaPlayer.start();
			return audioMediaPlayer;
		}
	}

	/**
	 * Plays once (loop 0) at normal rate 1.0 and priority 0, with the COMMAND_VOLUME preference on
	 * both channels. It returns SoundPool's stream id, which is 0 if the play fails.
	 */
	public int playSoundInSoundPool(int soundId) {
		float commandVolume = PreferencesUtils.getFloat(WorkoutKit.getInstance(), Constant.COMMAND_VOLUME, Constant.COMMAND_DEFAULT_VOLUME);
		return audioSoundPool.play(soundId, commandVolume, commandVolume, 0, 0, 1.0F);
	}

	public int playSoundInSoundPool(String audioName) {
		Integer soundId = soundIdMap.get(audioName);
		// An unknown name returns -1, which is kept apart from the 0 that SoundPool returns on
		// failure.
		return soundId != null ? playSoundInSoundPool(soundId) : -1;
	}

	public MediaPlayer getVideoMediaPlayer() {
		if (videoMediaPlayer == null) {
			videoMediaPlayer = new MediaPlayer();
		}

		return videoMediaPlayer;
	}

	public MediaPlayer getAudioMediaPlayer() {
		return audioMediaPlayer;
	}

	/**
	 * Hands out the live map rather than a copy, so changes made by a caller affect later lookups
	 * and release().
	 */
	public Map<String, Integer> getSoundIdMap() {
		return soundIdMap;
	}

	/**
	 * Stores the listener for the pool's load callback and unloads every sample loaded earlier.
	 * The names stay in the map until loadSound overwrites them with new ids.
	 */
	public void loadSoundAsync(LoadSoundCompleteListener listener) {
		loadSoundCompleteListener = listener;
		if (soundIdMap != null) {
			for (String audioName : soundIdMap.keySet()) {
				int soundId = instance.soundIdMap.get(audioName);
				instance.audioSoundPool.unload(soundId);
			}
		}

		// Loading runs off the calling thread. An IOException is printed and ends the loop at the
		// file that failed.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					loadSound();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	private void loadSound() throws IOException {
		WorkoutKit app = WorkoutKit.getInstance();
		AssetManager assetManager = app.getAssets();
		String audioSource = PreferencesUtils.getString(app, Constant.AUDIO_SOURCE, Constant.AUDIO_SOURCE_LOCAL);
		String audioName = PreferencesUtils.getString(app, Constant.AUDIO_NAME, Constant.DEFAULT_COACH_AUDIO_NAME);
		List<String> audioNames = new ArrayList<>();
		// Only the local source loads anything. Any other AUDIO_SOURCE value leaves both maps
		// empty, so the completion listener is never called.
		if (audioSource.equals(Constant.AUDIO_SOURCE_LOCAL)) {
			final String audioFolderPath = "audio/" + audioName + "/";
			audioNames.add("kaishi.mp3");
			audioNames.add("jieshu.mp3");
			for (String soundFileName : audioNames) {
				AssetFileDescriptor fd = assetManager.openFd(audioFolderPath + soundFileName);
				int soundId = audioSoundPool.load(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength(), 1);
				// the descriptor stays open until the sound pool reports the load as complete
				audioAssetFileDescriptorMap.put(soundId, fd);
				// Keyed by file name, so playSoundInSoundPool("kaishi.mp3") finds the id that load
				// returned for that file.
				soundIdMap.put(soundFileName, soundId);
			}
		}

	}

	public enum DialogAudioType {
		SHOW_DIALOG,
		CONTINUE,
		END
	}

	public interface LoadSoundCompleteListener {
		void onLoadSoundComplete();
	}

	private class SoundPoolLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
		/**
		 * Ignores status and uses the sample id to find that load's descriptor. Example: loads
		 * that return ids 1 and 2 leave two entries. The first callback closes one descriptor and
		 * leaves size 1; the second leaves size 0 and calls onLoadSoundComplete.
		 */
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			AssetFileDescriptor fd = audioAssetFileDescriptorMap.get(sampleId);
			if (fd != null) {
				try {
					fd.close();
					audioAssetFileDescriptorMap.remove(sampleId);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (audioAssetFileDescriptorMap.size() == 0 && loadSoundCompleteListener != null) {
					loadSoundCompleteListener.onLoadSoundComplete();
				}
			}

		}
	}
}
