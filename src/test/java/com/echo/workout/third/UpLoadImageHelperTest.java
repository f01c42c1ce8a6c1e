/*
 * Exercises UpLoadImageHelper against the StandInRule server. It clears the cached token field by
 * reflection, calls init() to fetch a fresh one, writes a small file that starts with a PNG header
 * into the cache dir, uploads it and waits for the listener. The returned URL must match the dated
 * name pattern, and the server's media store must hold exactly the bytes written.
 */
package com.echo.workout.third;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.echo.workout.listener.OnResonseListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.Media;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UpLoadImageHelperTest {
    @Rule public StandInRule server = new StandInRule();

    @Test
    public void anUploadWithTheFetchedTokenReachesQiniuAndAnswersItsUrl() throws Exception {
        // WorkoutKit.init fetched a token at the app's start, before this test's server was up.
        UpLoadImageHelper helper = UpLoadImageHelper.getInstance(RuntimeEnvironment.getApplication());
        Field token = UpLoadImageHelper.class.getDeclaredField("qiniuToken");
        token.setAccessible(true);
        // Clearing the field makes the loop below wait for a token from this test's server, not
        // one left from app start.
        token.set(helper, null);
        helper.init();
        // Polls up to 400 times with 25 ms sleeps, draining the main looper each round so the
        // fetch callback can run.
        for (int i = 0; i < 400 && token.get(helper) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(token.get(helper).toString().startsWith(Media.ACCESS_KEY + ":"));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sweat.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Slot 0 takes the success URL and slot 1 the error message; an array lets the anonymous
        // listener write to them.
        String[] answer = new String[2];
        helper.upload(photo.getPath(), new OnResonseListener() {
            @Override
            public void success(Object url) {
                answer[0] = url.toString();
            }

            @Override
            public void error(String msg) {
                answer[1] = msg;
            }
        });
        for (int i = 0; i < 400 && answer[0] == null && answer[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The error message serves as the assertion text, so a failed upload reports why it failed
        // instead of a bare null.
        assertTrue(answer[1], answer[0].matches("http://uploads\\.example/\\d{8}-9206-[0-9a-f-]{36}\\.png"));
        // The text after the last slash is the stored file name, which is used to read the
        // uploaded bytes back from the server's media store.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.get().media.file(answer[0].substring(answer[0].lastIndexOf('/') + 1)));
    }
}
