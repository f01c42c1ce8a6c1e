/*
 * Base for action sounds: both players are static, so every subclass instance shares one queue
 * player and one sound pool, while each instance keeps its own pool stream id.
 */
package com.echo.workout.action.audio;

import com.echo.common.util.QueueMediaPlayer;

public abstract class ActionAudio {

    static QueueMediaPlayer queueMediaPlayer;
    static ActionSoundPool actionSoundPool;

    /**
     * -1 means no pool stream; pause, resume and stop skip the pool while it holds.
     */
    int soundPoolStreamId = -1;

    public void pause() {
        if (queueMediaPlayer != null) {
            queueMediaPlayer.pause();
        }
        if (actionSoundPool != null && soundPoolStreamId != -1) {
            actionSoundPool.pause(soundPoolStreamId);
        }
    }

    public void resume() {
        if (queueMediaPlayer != null) {
            queueMediaPlayer.resume();
        }
        if (actionSoundPool != null && soundPoolStreamId != -1) {
            actionSoundPool.resume(soundPoolStreamId);
        }
    }

    public void stop() {
        if (queueMediaPlayer != null) {
            queueMediaPlayer.stop();
            // Clearing the shared fields affects every instance; subclasses create or fetch them
            // again on their next play.
            queueMediaPlayer = null;
        }
        if (actionSoundPool != null && soundPoolStreamId != -1) {
            actionSoundPool.stop(soundPoolStreamId);
            soundPoolStreamId = -1;
            actionSoundPool = null;
        }
    }
}
