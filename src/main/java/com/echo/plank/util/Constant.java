/*
 * Shared integer codes and string key names used across the app. They cover running states, a
 * not-logged-in code, keys for sync, training progress and sharing flags, sync direction and sync
 * status values, and the training duration step with its trigger count.
 */
package com.echo.plank.util;

/**
 * The running-state codes IDLE, TRAIN_RUNNING and CHALLENGE_RUNNING must stay distinct from each
 * other.
 */
public class Constant {

    // 训练进行中
    public static final int TRAIN_RUNNING = 1;

    // 挑战进行中
    public static final int CHALLENGE_RUNNING = 2;

    // 没有进行任何事情
    public static final int IDLE = 0;

    /**
     * UN_LOGIN at 1000 lies well away from the running-state codes 0, 1 and 2, so it can never be
     * mistaken for one of them.
     */
    public static final int UN_LOGIN = 1000;

    /**
     * The string constants in this class are key names, and all eight are different, so they can
     * share one namespace without clashing.
     */
    public static final String SYNC = "sync";

    public static final String TIMES_PER_SET = "times_set";

    public static final String CONTINUE_FINISH_TRAIN_TIMES = "continueFinishTrainTimes";

    public static final String DURATION_PER_TIME = "duration_per_time";

    /**
     * Evaluates to 5000.
     */
    public static final int ADD_DURATION_STEP = 5 * 1000;

    /**
     * The count of 5 is paired by name with ADD_DURATION_STEP and the continueFinishTrainTimes
     * key.
     */
    public static final int CONTINUE_FINISH_TRAIN_TIMES_TO_ADD_DURATION = 5;

    public static final String MY_TOP_CHALLENGE_RECORD = "myTopChallengeRecord";

    /**
     * 同步方向
     */
    public static final String SYNC_DIRECTION = "syncDirection";

    /**
     * 上传
     */
    public static final int SYNC_DIRECTION_UPLOAD = 1;

    /**
     * 下载
     */
    public static final int SYNC_DIRECTION_DOWNLOAD = 2;

    /**
     * 是否正在分享
     */
    public static final String IS_SHARING = "isSharing";

    /**
     * 是否设置了私有气泡
     */
    public static final String IS_PRIVATE_MAOPAO = "isPrivateMaopao";

    /**
     * 未同步
     */
    public static final int STATUS_PENDING_SYNC = 0;

    /**
     * 已同步
     */
    public static final int STATUS_SYNCED = 1;
}
