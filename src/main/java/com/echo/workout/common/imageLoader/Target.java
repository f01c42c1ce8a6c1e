/*
 * A request's result arrives here: onPrepareLoad comes first with the placeholder, then
 * onBitmapLoaded with the bitmap or onBitmapFailed with the error drawable.
 */
package com.echo.workout.common.imageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface Target {
    void onBitmapLoaded(Bitmap bitmap);
    void onBitmapFailed(Drawable errorDrawable);
    void onPrepareLoad(Drawable placeHolderDrawable);
}
