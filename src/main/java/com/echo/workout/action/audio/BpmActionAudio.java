/*
 * Plays the item's beat clip on a loop through the shared sound pool and stops it when the
 * countdown ends. The stream id arrives through onStreamId, so pause, resume and stop can reach
 * it.
 */
package com.echo.workout.action.audio;

import com.echo.workout.WorkoutKit;
import com.echo.workout.model.WorkoutInfo;

import java.io.IOException;

/**
 * 处理节拍时间
 */

public class BpmActionAudio extends CountDownActionAudio implements ActionSoundPool.OnStreamIdUpdateListener {

    public void play(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity item) {
        if (actionSoundPool == null) {
            actionSoundPool = ActionSoundPool.getInstance(WorkoutKit.getInstance());
        }
        try {
            actionSoundPool.play(item.getBpm(), true, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountDownFinish() {
        stop();
    }

    @Override
    public void onStreamId(int streamId) {
        soundPoolStreamId = streamId;
    }
}
