/*
 * Speaks a number by playing the clip named after it, once, through the shared sound pool; for
 * example, count 5 plays 5.mp3 from the coach's assets or the download path, and the returned
 * stream id is kept for pause, resume and stop.
 */
package com.echo.workout.action.audio;

import com.echo.workout.WorkoutKit;

import java.io.IOException;

/**
 * 处理计数类型的行为
 */

public class CountActionAudio extends ActionAudio implements ActionSoundPool.OnStreamIdUpdateListener {

    /**
     * 播放数字
     *
     * @param count 数字
     */
    public void play(int count) {
        if (actionSoundPool == null) {
            actionSoundPool = ActionSoundPool.getInstance(WorkoutKit.getInstance());
        }
        try {
            actionSoundPool.play(count + ".mp3", false, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStreamId(int streamId) {
        soundPoolStreamId = streamId;
    }

}
