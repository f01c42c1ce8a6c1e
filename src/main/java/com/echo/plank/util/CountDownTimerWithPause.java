package com.echo.plank.util;

/**
 * The pausable countdown of the plank screens: com.echo.workout.utils.CountDownTimerWithPause
 * does the work.
 */
public abstract class CountDownTimerWithPause extends com.echo.workout.utils.CountDownTimerWithPause {

    public CountDownTimerWithPause(long millisInFuture, long interval) {
        super(millisInFuture, interval);
    }
}
