/*
 * Crops loaded bitmaps to a circle by passing them to the wasabeef Picasso transformations library
 * through the app's Transformation interface.
 */
package com.echo.workout.common.imageLoader.transformations;

import android.graphics.Bitmap;

import com.echo.workout.common.imageLoader.Transformation;

public class CropCircleTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        jp.wasabeef.picasso.transformations.CropCircleTransformation transformation = new jp.wasabeef.picasso.transformations.CropCircleTransformation();
        return transformation.transform(source);
    }

    @Override
    public String key() {
        // The key is constant because every instance does the same crop, so cached circular
        // results can be shared between instances.
        return "CropCircleTransformation()";
    }
}
