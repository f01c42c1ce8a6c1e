// Stand-in for the Umeng share SDK (com.umeng.socialize), a service that is not rebuilt here.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * An image to share, from a drawable resource of the app or from a URL.
 */
public class UMImage {
    private final Uri uri;

    public UMImage(Context context, int drawableResId) {
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawableResId);
    }

    public UMImage(Context context, String imageUrl) {
        uri = Uri.parse(imageUrl);
    }

    public Uri getUri() {
        return uri;
    }
}
