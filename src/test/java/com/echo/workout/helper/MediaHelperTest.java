/*
 * Checks the MediaHelper singleton's audio player: a clip named as an asset starts playing, and
 * release followed by init leaves a fresh player in the idle state.
 */
package com.echo.workout.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    @Test
    public void aBundledClipPlaysFromTheAssets() throws Exception {
        // ShadowMediaPlayer needs media info for every data source; this gives each source a 2000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue(MediaHelper.getInstance().playAudio("1.mp3", null, null).isPlaying());
    }

    @Test
    public void aHelperReleasedAndInitedAgainHasPlayersThatCanPlay() {
        MediaHelper.release();
        MediaHelper.init();
        // A released player throws on every later call on a device.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MediaHelper.getInstance().getAudioMediaPlayer()).getState());
    }
}
