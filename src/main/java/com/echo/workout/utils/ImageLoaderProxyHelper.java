/*
 * Deprecated shortcuts that load an image from a Uri, a String or a drawable resource into a view
 * through ImageLoaderProxy. Each overload fits and center-crops the image, with
 * R.drawable.image_place_holder as the placeholder.
 */
package com.echo.workout.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.echo.workout.R;
import com.echo.workout.common.imageLoader.ImageLoaderProxy;

@Deprecated
public class ImageLoaderProxyHelper {

    public static void display(Context context, Uri uri, View imageView) {
        ImageLoaderProxy.with(context).load(uri).fit()
                .placeholder(R.drawable.image_place_holder).centerCrop().into(imageView);
    }

    public static void display(Context context, String uri, View imageView) {
        // A null or empty string returns before any load starts, leaving whatever the view already
        // shows.
        if (TextUtils.isEmpty(uri))
        		return ;
        ImageLoaderProxy.with(context).load(uri).fit()
                .placeholder(R.drawable.image_place_holder).centerCrop().into(imageView);
    }

    public static void display(Context context, int resId, View imageView) {
        ImageLoaderProxy.with(context).load(resId).fit().centerCrop()
                .placeholder(R.drawable.image_place_holder).into(imageView);
    }

}
