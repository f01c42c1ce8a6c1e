/*
 * Loads images from the test server through `ImageLoaderProxy` into two kinds of destination. A
 * plain View receives the image as its background, and a `Target` receives the bitmap through its
 * callback. Each test forces a garbage collection after starting the load, then polls with
 * `waitFor` until the result arrives.
 */
package com.echo.workout.common.imageLoader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderProxyTest {
    @Rule public StandInRule server = new StandInRule();

    /**
     * JUnit makes a new test instance per test, so each test gets its own resumed activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void aViewThatIsNoImageViewGetsTheImageAsItsBackground() throws Exception {
        View view = new View(activity);
        ImageLoaderProxy.with(activity).load("http://cdn.example/card-bg.png").into(view);
        // A collection may come at any time during a load.
        System.gc();
        waitFor(() -> view.getBackground() != null);
        assertNotNull(view.getBackground());
    }

    @Test
    public void aTargetIsToldOfTheLoadedImage() throws Exception {
        // A one-element array lets the anonymous callback store the bitmap for the test to read.
        Bitmap[] loaded = new Bitmap[1];
        ImageLoaderProxy.with(activity).load("http://cdn.example/card-target.png").into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        // The collection is forced right after `into`, while the anonymous Target is referenced
        // only by the load that was just started.
        System.gc();
        waitFor(() -> loaded[0] != null);
        assertNotNull(loaded[0]);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 250 ms and sleeps 25 ms, for at most 400 rounds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Picasso's dispatcher holds its finished loads for 200 ms of the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }
}
