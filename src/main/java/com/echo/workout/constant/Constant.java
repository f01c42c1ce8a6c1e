/*
 * Shared string keys, storage paths and default values used across the workout code. Both default
 * volumes are 0.8f, and the keys are plain identifiers with no logic attached.
 */
package com.echo.workout.constant;

import android.os.Environment;

import java.io.File;

public interface Constant {
    String AUDIO_SOURCE = "audioSource";
    String AUDIO_SOURCE_LOCAL = "local";

    String AUDIO_NAME = "audioName";
    String DEFAULT_COACH_AUDIO_NAME = "luna";

    String BASE_LOCAL_MEDIA_PATH = "audio/luna/";
    /**
     * This value is built once, when the interface is first initialised. It joins the external
     * storage root with videos_cache/, so it ends with a separator and does not follow a later
     * change of storage root.
     */
    String BASE_DOWNLOAD_MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "videos_cache/";

    String LABELE_IAMGE_PATH = "labeledImagePath";

    String WORKOUT_CURRENT_ACTION_MILLIS = "workoutCurrentActionMillis";
    String WORKOUT_CURRENT_ACTION_INDEX = "workoutCurrentActionIndex";
    String PREVIEW_ACTION_INDEX = "previewActionIndex";

    String CURRENT_BG_MUSIC_INDEX = "currentBgMusicIndex";
    String LOOP_MODE = "loopMode";
    String BG_MUSIC_ENABLED = "bgMusicEnabled";
    float BG_MUSIC_DEFAULT_VOLUME = 0.8f;
    String BG_MUSIC_VOLUME_BG_LEFT = "volumeLeft";
    String BG_MUSIC_VOLUME_BG_RIGHT = "volumeRight";
    String COMMAND_VOLUME = "commandVolume";
    String BG_MUSIC_BASE_PATH = "bgMusicBasePath";
    float COMMAND_DEFAULT_VOLUME = 0.8f;

    String QINIU_TOKEN = "qiniuToken";
    String QINIU_BASE_URL = "qiniuBaseUrl";
}
