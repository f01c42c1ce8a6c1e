package com.echo.plank.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton around one SoundPool. Sounds load lazily from the "audio/" asset folder
 * on first play and are cached by file name.
 */
public class AudioHelper {
    private static AudioHelper audioHelper;

    private SoundPool soundPool;
    private Map<String, Integer> soundIdMap;
    // Loads still running, by the id that load returned: the name and the descriptor of each.
    private Map<Integer, Pair<String, AssetFileDescriptor>> loadingMap = new HashMap<>();
    private AssetManager assetManager;
    private Context context;


    /**
     * Plays at most 3 streams at once on the music stream. No Context is needed here, so init must
     * run before play does anything.
     */
    private AudioHelper() {
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
    }

    /**
     * Until this runs, soundIdMap is null and play returns silently.
     */
    public void init(Context context) {
        this.context = context;
        assetManager = context.getAssets();
        soundIdMap = new HashMap<>();
    }

    /**
     * Afterwards the pool and map are null and init does not recreate the pool, so play on this
     * same instance stays silent.
     */
    public void release() {
        if (soundIdMap == null || soundPool == null) {
            return;
        }

        Set<String> keys = soundIdMap.keySet();
        if (keys != null) {

            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int soundId = soundIdMap.get(key);
                soundPool.unload(soundId);
            }

            soundIdMap.clear();
        }


        soundPool.release();
        soundPool = null;
        soundIdMap = null;
        context = null;
    }

    /**
     * A name not yet cached is loaded and then played when loading finishes. Later calls play the
     * cached id directly.
     */
    public void play(String audioName) {

        if (soundIdMap == null || soundPool == null) {
            return;
        }

        try {
            if (soundIdMap.containsKey(audioName)) {
                int soundId = soundIdMap.get(audioName);
                //play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
                //soundID: 就是load方法返回值。
                //leftVolume, rightVolume:左右音量的相对值。
                //priority:播放者的优先级。
                //loop:循环的次数。
                //rate:播放的比率。
                soundPool.play(soundId,
                        1, 1, 1, 0, 1);
            } else {
                loadSoundAndPlay(audioName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public synchronized static AudioHelper getInstance() {
        if (audioHelper == null)
            audioHelper = new AudioHelper();

        return audioHelper;
    }

    private void loadSoundAndPlay(final String audioName) throws IOException {
        final AssetFileDescriptor assetFileDescriptor = context.getAssets()
                .openFd("audio/" + audioName);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
                // The pool keeps only the latest listener, and it hears every load that completes:
                // the name and descriptor are looked up by the id of the load that completed.
                Pair<String, AssetFileDescriptor> loading = loadingMap.remove(soundID);
                // Status 0 means the load succeeded. Only then is the id cached, so a name that
                // failed to load is tried again on the next play.
                if (status == 0) {
                    //play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
                    //soundID: 就是load方法返回值。
                    //leftVolume, rightVolume:左右音量的相对值。
                    //priority:播放者的优先级。
                    //loop:循环的次数。
                    //rate:播放的比率。
                    soundPool.play(soundID,
                            1, 1, 1, 0, 1);

                    soundIdMap.put(loading.first, soundID);
                }

                // The descriptor is closed here, after loading has completed, whatever the status.
                try {
                    loading.second.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        //load(AssetFileDescriptor afd, int priority)
        // afd: the AssetFileDescriptor; priority: the sound priority
        loadingMap.put(soundPool.load(assetFileDescriptor, 1), Pair.create(audioName, assetFileDescriptor));
    }

}
