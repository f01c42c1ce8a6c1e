// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is a native Android
// library that cannot load on this JVM.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GIF file's animation. It draws the first frame, decoded by BitmapFactory, scaled to its
 * bounds. The loop timing is read from the file: a loop lasts the sum of its frames' delays, a
 * delay under 20 ms counting as 100 ms as browsers do. It loops from creation until recycled, and
 * tells its listeners on the main thread as each loop ends.
 */
public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loopEnd = this::onLoopEnd;
    private final int width;
    private final int height;
    private final long loopDurationMs;
    private Bitmap firstFrame;
    private int loopNumber;
    private boolean recycled;

    /**
     * Throws IOException when the file cannot be read or does not hold a GIF with a frame.
     */
    public GifDrawable(String filePath) throws IOException {
        byte[] gif = new byte[(int) new File(filePath).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            in.readFully(gif);
        }
        String signature = gif.length < 13 ? "" : new String(gif, 0, 6, "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException(filePath + " is not a GIF");
        }
        width = u16(gif, 6);
        height = u16(gif, 8);
        loopDurationMs = loopDuration(gif);
        if (loopDurationMs == 0) {
            throw new IOException(filePath + " holds no frame");
        }
        firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        handler.postDelayed(loopEnd, loopDurationMs);
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private static int skipSubBlocks(byte[] gif, int at) {
        while (at < gif.length) {
            int size = gif[at++] & 0xFF;
            if (size == 0) {
                break;
            }
            at += size;
        }
        return at;
    }

    /**
     * Walks the blocks after the header and sums each image's delay, taken from the graphic
     * control extension before it. Returns 0 when there is no image.
     */
    private static long loopDuration(byte[] gif) {
        int at = 13;
        int flags = gif[10] & 0xFF;
        if ((flags & 0x80) != 0) {
            at += 3 << ((flags & 7) + 1);
        }
        long duration = 0;
        int delayMs = 0;
        while (at < gif.length) {
            int block = gif[at++] & 0xFF;
            if (block == 0x21 && at < gif.length) {
                int label = gif[at++] & 0xFF;
                if (label == 0xF9 && at + 3 < gif.length) {
                    delayMs = u16(gif, at + 2) * 10;
                }
                at = skipSubBlocks(gif, at);
            } else if (block == 0x2C && at + 9 < gif.length) {
                int imageFlags = gif[at + 8] & 0xFF;
                at += 9;
                if ((imageFlags & 0x80) != 0) {
                    at += 3 << ((imageFlags & 7) + 1);
                }
                at = skipSubBlocks(gif, at + 1);
                duration += delayMs < 20 ? 100 : delayMs;
                delayMs = 0;
            } else {
                break;
            }
        }
        return duration;
    }

    private void onLoopEnd() {
        int finished = loopNumber++;
        handler.postDelayed(loopEnd, loopDurationMs);
        for (AnimationListener listener : listeners) {
            listener.onAnimationCompleted(finished);
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public boolean removeAnimationListener(AnimationListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Starts the animation over from its first loop.
     */
    public void reset() {
        handler.removeCallbacks(loopEnd);
        loopNumber = 0;
        if (!recycled) {
            handler.postDelayed(loopEnd, loopDurationMs);
        }
    }

    /**
     * Stops the animation for good and frees the frame; nothing is drawn afterwards.
     */
    public void recycle() {
        recycled = true;
        handler.removeCallbacks(loopEnd);
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
