/*
 * Adds no-op countdown callbacks for finish, rest length and progress, which subclasses override
 * to react to a countdown.
 */
package com.echo.workout.action.audio;

public abstract class CountDownActionAudio extends ActionAudio {

    /**
     * 倒计时结束
     */
    public void onCountDownFinish() {

    }

    /**
     * 准备时间
     */
    public void onCountDownRest(int maxCount) {

    }

    /**
     * 更新倒计时进度
     */
    public void onCountDownUpdate(int currentCount) {

    }

}
