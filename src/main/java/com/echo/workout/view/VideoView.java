/*
 * Keeps the player passed to the platform's prepared callback so that volume can be set on it
 * later. init installs an internal listener through super; the overridden setOnPreparedListener
 * only stores the caller's listener, which the internal one calls after applying the stored
 * volume.
 */
package com.echo.workout.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The platform VideoView plus setVolume: the volume is kept and applied to each player as it
 * becomes prepared.
 */
public class VideoView extends android.widget.VideoView {
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.setVolume(leftVolume, rightVolume);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    /**
     * 0 to 1 for each channel.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // The values are stored even when there is no player, so a volume set before preparation
        // takes effect once the next player is prepared.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The current player is released for the new path.
     */
    @Override
    public void setVideoPath(String path) {
        // Dropping the reference keeps setVolume off a player the superclass is about to replace;
        // the stored volume is applied again when the new player is prepared.
        mediaPlayer = null;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        mediaPlayer = null;
        super.stopPlayback();
    }
}
