/*
 * Image loading is reached through a builder. with prepares the loader for a context, and load
 * starts a Request from a path, drawable resource or URI. Chained options shape the request, and
 * into ends the chain by delivering the image to a view or a Target. Requests can also be
 * cancelled by view or by tag.
 */
package com.echo.workout.common.imageLoader;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

public interface ImageLoader {

    interface  Request {

        Request fit();
        Request tag(Object object);
        Request placeholder(@DrawableRes int resId);

        Request centerCrop();

        Request noCache();

        Request centerInside();

        Request transform(Transformation transformation);

        void into(Target target);

        void into(View view);
    }

    ImageLoader with(Context context);

    Request load(String path);

    Request load(@DrawableRes int resourceId);

    Request load(Uri uri);

    void cancelRequest(ImageView view);
    void cancelRequest(Object tag);
}
