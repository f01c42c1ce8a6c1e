package com.echo.workout.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时. Like android.os.CountDownTimer, on the main thread, but it can be paused,
 * resumed and started part way through. onTick(millisElapsed, millisUntilFinished) runs each time
 * another interval has passed, e.g. for 3000 ms by 1000 ms with 1000 and 2000 elapsed; onFinish
 * runs when the time is up, in place of a last tick.
 */
public abstract class CountDownTimerWithPause {

    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uptime at which the countdown would have started had it never paused.
     */
    private long startTime;
    private long pausedElapsed;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            long remaining = millisInFuture - elapsed;
            if (remaining <= 0) {
                running = false;
                onFinish();
                return;
            }
            onTick(elapsed, remaining);
            schedule();
        }
    };

    public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public synchronized CountDownTimerWithPause start() {
        return startAt(0);
    }

    /**
     * (Re)starts as if elapsedMillis had already passed.
     */
    public synchronized CountDownTimerWithPause startAt(long elapsedMillis) {
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis() - elapsedMillis;
        running = true;
        paused = false;
        schedule();
        return this;
    }

    /**
     * Stops the ticks and keeps the elapsed time for resume; does nothing unless running.
     */
    public synchronized void pause() {
        if (running && !paused) {
            handler.removeCallbacks(tick);
            pausedElapsed = SystemClock.uptimeMillis() - startTime;
            paused = true;
        }
    }

    /**
     * Goes on from where pause stopped; does nothing unless paused.
     */
    public synchronized void resume() {
        if (running && paused) {
            startAt(pausedElapsed);
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    /**
     * Waits for the next whole interval, or for the end when that comes first.
     */
    private void schedule() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        long delay = countdownInterval - elapsed % countdownInterval;
        handler.postDelayed(tick, Math.min(delay, millisInFuture - elapsed));
    }

    public abstract void onTick(long millisElapsed, long millisUntilFinished);

    public abstract void onFinish();
}
