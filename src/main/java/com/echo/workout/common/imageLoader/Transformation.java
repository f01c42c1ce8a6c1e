/*
 * Changes a loaded bitmap; key names that change so transformed results are cached apart from
 * others.
 */
package com.echo.workout.common.imageLoader;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);
    String key();
}
