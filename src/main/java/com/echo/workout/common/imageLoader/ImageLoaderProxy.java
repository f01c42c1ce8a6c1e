/*
 * Hands out one shared ImageLoader per process. It is built on first use with double-checked
 * locking over a volatile field, so concurrent first callers create it only once. Any context
 * passed on later calls is ignored, and the Fragment overloads pass their activity.
 */
package com.echo.workout.common.imageLoader;

import android.app.Fragment;
import android.content.Context;

public class ImageLoaderProxy {

    private volatile static ImageLoader imageLoader;

    public static ImageLoader with(Context context) {
        if(imageLoader == null) {
            synchronized (ImageLoaderProxy.class) {
                if(imageLoader == null) {
                    imageLoader = new ImageLoaderPicassoImpl().with(context);
                }
            }
        }
        return imageLoader;
    }

    public static ImageLoader with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    public static ImageLoader with(android.support.v4.app.Fragment fragment) {
        return with(fragment.getActivity());
    }
}
