/*
 * Plays short action clips through one shared SoundPool, loading each clip on first use and
 * replaying it by its cached sample id afterwards. A clip name resolves either to an asset under
 * the chosen coach's audio folder or to a file under the download media path. Loading is
 * asynchronous, so the stream id reaches the caller through OnStreamIdUpdateListener, which the
 * action audio classes use to store it for pause, resume and stop. Volume is read from preferences
 * on each play.
 */
package com.echo.workout.action.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.echo.workout.WorkoutKit;
import com.echo.workout.constant.Constant;
import com.echo.workout.utils.PreferencesUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 管理课程动作的 pool
 */
class ActionSoundPool {

    private static ActionSoundPool instance;
    private static SoundPool soundPool;
    /**
     * Maps a clip name to its loaded sample id; a hit lets play skip loading.
     */
    private static WeakHashMap<String, Integer> soundIdMap;
    /**
     * The pool keeps one load listener, so each load's own listener is kept here under its sample id.
     */
    private static Map<Integer, SoundPool.OnLoadCompleteListener> loadListeners;

    private AssetManager assetManager;

    private ActionSoundPool(Context context) {
        assetManager = context.getAssets();
        soundIdMap = new WeakHashMap<>();
        // Both branches allow at most 6 simultaneous streams for music playback; the Builder path
        // needs API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(6)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }
        loadListeners = new HashMap<>();
        // The single pool listener removes and then calls the per-load listener for that sample
        // id, so each one runs at most once and is then dropped.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            SoundPool.OnLoadCompleteListener loadListener = loadListeners.remove(sampleId);
            if (loadListener != null) {
                loadListener.onLoadComplete(soundPool, sampleId, status);
            }
        });
    }

    public static synchronized ActionSoundPool getInstance(Context context) {
        if (instance == null) {
            instance = new ActionSoundPool(context);
        }
        return instance;
    }

    /**
     * 播放,注意处理类似'动感节拍'的情况
     */
    public void play(final String action, final boolean isLoop, final OnStreamIdUpdateListener listener) throws IOException {
        WorkoutKit workoutKit = WorkoutKit.getInstance();
        float commandVolume = PreferencesUtils.getFloat(workoutKit, Constant.COMMAND_VOLUME, Constant.COMMAND_DEFAULT_VOLUME);
        if (soundIdMap.containsKey(action)) {
            int soundId = soundIdMap.get(action);
            // A loop of -1 repeats until stopped and 0 plays once; priority is 1, and the left and
            // right volumes are both the command volume.
            int soundPoolStreamId = soundPool.play(soundId, commandVolume, commandVolume, 1, isLoop ? -1 : 0, 0f);
            if (listener != null) {
                listener.onStreamId(soundPoolStreamId);
            }
        } else {
            if (isLocalAudio(action)) {
                // Reads the clip from assets/audio/<coach name>/<action>; the descriptor stays
                // open until the load completes, and the listener closes it whether or not loading
                // succeeded.
                final AssetFileDescriptor assetFileDescriptor = assetManager.openFd("audio/" + PreferencesUtils.getString(workoutKit, Constant.AUDIO_NAME, Constant.DEFAULT_COACH_AUDIO_NAME) + "/" + action);
                int loadId = soundPool.load(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength(),
                        1);
                loadListeners.put(loadId, (soundPool, soundId, status) -> {
                    // Status 0 means the load succeeded; only then is the clip played and cached,
                    // so a failed load is tried again on the next play.
                    if (status == 0) {
                        int streamId = soundPool.play(soundId, commandVolume, commandVolume, 1, isLoop ? -1 : 0, 0f);
                        soundIdMap.put(action, soundId);
                        if (listener != null) {
                            listener.onStreamId(streamId);
                        }
                    }
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                String realPath = "";
                // For a name starting with http, only the text after the last '/' is kept, so a
                // name ending in /clips/beat.mp3 is looked up as beat.mp3 under the download media
                // path.
                if (action.startsWith("http")) {
                    String filename = action.substring(action.lastIndexOf('/') + 1, action.length());
                    realPath = Constant.BASE_DOWNLOAD_MEDIA_PATH + filename;
                } else {
                    realPath = Constant.BASE_DOWNLOAD_MEDIA_PATH + action;
                }

                loadListeners.put(soundPool.load(realPath, 1), (soundPool, sampleId, status) -> {
                    if (status == 0) {
                        int streamId = soundPool.play(sampleId, commandVolume, commandVolume, 1, isLoop ? -1 : 0, 0f);
                        soundIdMap.put(action, sampleId);
                        if (listener != null) {
                            listener.onStreamId(streamId);
                        }
                    }
                });
            }
        }
    }

    public void pause(int streamId) {
        soundPool.pause(streamId);
    }

    public void resume(int streamId) {
        soundPool.resume(streamId);
    }

    public void stop(int streamId) {
        soundPool.stop(streamId);
    }


    interface OnStreamIdUpdateListener {
        void onStreamId(int streamId);
    }

    /**
     * True only when the exact name is listed in the current coach's asset folder; a listing
     * failure counts as not local.
     */
    private boolean isLocalAudio(String actionName) {
        WorkoutKit workoutKit = WorkoutKit.getInstance();
        String audioName = PreferencesUtils.getString(workoutKit, Constant.AUDIO_NAME, Constant.DEFAULT_COACH_AUDIO_NAME);
        String[] assets;
        try {
            assets = workoutKit.getAssets().list("audio/" + audioName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (assets != null) {
            for (String item : assets) {
                if (actionName.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
