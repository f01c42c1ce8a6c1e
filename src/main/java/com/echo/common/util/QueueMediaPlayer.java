package com.echo.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.Queue;

/**
 * 按顺序播放 assets 中的音频: each file starts when the previous one completes. A file that is
 * missing or does not play is skipped.
 */
public class QueueMediaPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private Context context;
    private Queue<String> queue;
    private boolean paused;

    /**
     * Replaces whatever is still queued and starts the first file of assets, paths relative to
     * the assets folder.
     */
    public void playAsset(Context context, Queue<String> assets) {
        this.context = context;
        this.queue = assets;
        paused = false;
        playNext();
    }

    private void playNext() {
        String asset;
        while (queue != null && (asset = queue.poll()) != null) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnCompletionListener(this);
                }
                mediaPlayer.reset();
                AssetFileDescriptor fd = context.getAssets().openFd(asset);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (mediaPlayer != null && paused) {
            paused = false;
            mediaPlayer.start();
        }
    }

    /**
     * Drops the rest of the queue and releases the player; a later playAsset makes a new one.
     */
    public void stop() {
        queue = null;
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
