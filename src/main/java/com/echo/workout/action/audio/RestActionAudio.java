/*
 * Announces the rest between action sets. play queues a spoken sequence on the shared queue
 * player, onCountDownUpdate plays one extra clip through the sound pool two counts before the rest
 * length, and onCountDownFinish stops the queue. The rest length comes from the item passed to
 * play and can be replaced by onCountDownRest.
 */
package com.echo.workout.action.audio;

import com.echo.common.util.QueueMediaPlayer;
import com.echo.workout.WorkoutKit;
import com.echo.workout.constant.Constant;
import com.echo.workout.model.WorkoutInfo;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 处理动作间的休息时间
 */

public class RestActionAudio extends CountDownActionAudio implements ActionSoundPool.OnStreamIdUpdateListener {

    private int maxCountDown = 0;

    public void play(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity item, boolean first, boolean last) {
        // The pool is fetched only when a new queue player is made.
        if (queueMediaPlayer == null) {
            queueMediaPlayer = new QueueMediaPlayer();
            actionSoundPool = ActionSoundPool.getInstance(WorkoutKit.getInstance());
        }
        this.maxCountDown = item.getRest();
        queueMediaPlayer.playAsset(WorkoutKit.getInstance(), getActionAudioQueue(item, first, last));
    }

    @Override
    public void onCountDownUpdate(int currentCount) {
        if ((actionSoundPool != null)) {
            // Fires on one exact count: with a rest of 10, the clip plays when the reported count
            // is 8.
            if (currentCount == maxCountDown - 2) {
                try {
                    actionSoundPool.play("zhunbeikaishi.mp3", false, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCountDownFinish() {
        if (queueMediaPlayer != null) {
            queueMediaPlayer.stop();
        }
    }

    @Override
    public void onCountDownRest(int maxCount) {
        this.maxCountDown = maxCount;
    }

    /**
     * Builds the queue in this order: one opening clip chosen by first and then last (first wins
     * if both are true), then gong.mp3, then a number clip and a unit clip by play type. A count
     * item with times 12 gives 12.mp3 then ci.mp3; a bpm or silence item uses its duration and
     * miao.mp3; any other play type adds nothing after the gong.
     */
    private Queue<String> getActionAudioQueue(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity item, boolean first, boolean last) {
        Queue<String> actions = new LinkedBlockingQueue<>();

        if (first) {
            actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "diyizu.mp3");
        } else if (last) {
            actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "zuihouyizu.mp3");
        } else {
            actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "xiayizu.mp3");
        }
        actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "gong.mp3");
        switch (item.getPlay_type()) {
            case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_COUNT:
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + item.getTimes() + ".mp3");
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "ci.mp3");
                break;
            case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_BPM:
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + item.getDuration() + ".mp3");
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "miao.mp3");
                break;
            case WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_SILENCE:
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + item.getDuration() + ".mp3");
                actions.add(Constant.BASE_LOCAL_MEDIA_PATH + "miao.mp3");
                break;
        }

        return actions;
    }

    @Override
    public void onStreamId(int streamId) {
        soundPoolStreamId = streamId;
    }
}
