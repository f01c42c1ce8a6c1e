package com.echo.plank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopWatchViewTest {

    @Test
    public void countsUpToTheSetTimeThenCallsTimeUp() {
        StopWatchView view = new StopWatchView(RuntimeEnvironment.getApplication());
        boolean[] timeUp = {false};
        view.setCountDownEventListner(new StopWatchView.OnCountDownEventListener() {
            @Override public void onTimeUp() { timeUp[0] = true; }
            @Override public void onTick(long durationMillins) { }
        });
        view.start(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        long half = view.stop();
        assertTrue(half >= 1400 && half <= 1500);

        view.start(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(timeUp[0]);
        assertEquals(3000, view.stop());
    }
}
