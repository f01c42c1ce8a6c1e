/*
 * Checks that the shared ActionSoundPool keeps a separate callback for each sound while several
 * loads are pending. Two sounds are requested before either has loaded, and only one load is then
 * reported, so only that sound's callback may have run. The pool's static soundPool field is read
 * by reflection so that the Robolectric shadow can report the load.
 */
package com.echo.workout.action.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.echo.workout.WorkoutKit;
import com.echo.workout.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSoundPoolTest {

    @Test
    public void twoSoundsLoadingAtOnceEachPlayForTheirOwnAction() throws Exception {
        ActionSoundPool pool = ActionSoundPool.getInstance(WorkoutKit.getInstance());
        List<String> played = new ArrayList<>();
        pool.play("http://cdn.example/bpm-60.mp3", true, streamId -> played.add("bpm-60"));
        pool.play("http://cdn.example/bpm-90.mp3", true, streamId -> played.add("bpm-90"));
        Field field = ActionSoundPool.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // Reports only the first sound as loaded, under the media path plus its file name. The
        // second load stays pending, so its callback must not appear yet.
        shadowOf((SoundPool) field.get(null)).notifyPathLoaded(Constant.BASE_DOWNLOAD_MEDIA_PATH + "bpm-60.mp3", true);
        assertEquals(Arrays.asList("bpm-60"), played);
        // A repeat request for a sound that has already loaded must call back at once, with no
        // further load notice.
        pool.play("http://cdn.example/bpm-60.mp3", true, streamId -> played.add("bpm-60 again"));
        assertEquals(Arrays.asList("bpm-60", "bpm-60 again"), played);
    }
}
