/*
 * Implements the image loader with Picasso. with builds one Picasso instance and installs it as
 * Picasso's process-wide singleton, so with must run before any load, because load reads the
 * picasso field. Each Request wraps a Picasso RequestCreator; its option methods pass straight
 * through and return this for chaining. into either gives an ImageView directly to Picasso or
 * wraps the destination in a Picasso Target that is held strongly until the load ends.
 */
package com.echo.workout.common.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.echo.common.util.Utils;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashSet;
import java.util.Set;

class ImageLoaderPicassoImpl implements ImageLoader {

    private Picasso picasso;


    @Override
    public ImageLoader with(Context context) {
        // RGB_565 bitmaps use half the memory of ARGB_8888 but drop alpha. The memory cache is
        // sized from the device, and the listener logs the failing URI and the exception message.
        picasso = new Picasso.Builder(context).defaultBitmapConfig(Bitmap.Config.RGB_565).indicatorsEnabled(false).listener((picasso1, uri, e) -> {
            Log.e("picasso error",  (uri == null ? "null" : uri.toString()) + " e:" + e.getMessage());
        }).memoryCache(new LruCache(Utils.calculateMemoryCacheSize(context))).build();
        // Picasso accepts a singleton only once and throws if one already exists, so this must run
        // at most once per process; ImageLoaderProxy guards that with its lock.
        Picasso.setSingletonInstance(picasso);
        return this;
    }

    @Override
    public Request load(String path) {
        return new PicassoRequest(picasso.load(path));
    }

    @Override
    public Request load(@DrawableRes int resourceId) {
        return new PicassoRequest(picasso.load(resourceId));
    }

    @Override
    public Request load(Uri uri) {
        return new PicassoRequest(picasso.load(uri));
    }

    @Override
    public void cancelRequest(ImageView view) {
        picasso.cancelRequest(view);
    }

    @Override
    public void cancelRequest(Object tag) {
        picasso.cancelTag(tag);
    }

    public static class PicassoRequest implements ImageLoader.Request {

        /**
         * Picasso holds targets weakly, so each one is kept here until its load ends.
         */
        private static final Set<com.squareup.picasso.Target> targets = new HashSet<>();

        private RequestCreator requestCreator;

        public PicassoRequest(RequestCreator creator) {
            requestCreator = creator;
        }

        @Override
        public Request fit() {
            requestCreator.fit();
            return this;
        }

        @Override
        public Request centerCrop() {
            requestCreator.centerCrop();
            return this;
        }

        @Override
        public Request centerInside() {
            requestCreator.centerInside();
            return this;
        }

        @Override
        public Request placeholder(@DrawableRes int resId) {
            requestCreator.placeholder(resId);
            return this;
        }

        @Override
        public Request transform(final Transformation transformation) {
            // Adapts the app's Transformation to Picasso's. Picasso uses key() in its cache key,
            // so two different transforms must not share a key.
            requestCreator.transform(new com.squareup.picasso.Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    return transformation.transform(source);
                }

                @Override
                public String key() {
                    return transformation.key();
                }
            });
            return this;
        }

        @Override
        public Request tag(Object object) {
            requestCreator.tag(object);
            return this;
        }

        @Override
        public Request noCache() {
            // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of the
            // memory cache.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            return this;
        }

        @Override
        public void into(final View view) {
            // Picasso tracks ImageViews itself and replaces an older request for the same view.
            // Any other view receives the bitmap as its background through a held target.
            if(view instanceof ImageView) {
                requestCreator.into((ImageView)view);
            } else {
                com.squareup.picasso.Target viewTarget = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Removing the finished target lets it be collected; onPrepareLoad keeps
                        // it because the load is still running.
                        targets.remove(this);
                        Context context = view.getContext();
                        // The drawable needs the view's Resources, so the background is set only
                        // when the context and its resources are available.
                        if (context != null && context.getResources() != null) {
                            view.setBackground(new BitmapDrawable(view.getContext().getResources(), bitmap));
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        targets.remove(this);
                        Log.e("kbw", "onBitmapFailed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.e("kbw", "onPreparedLoad");
                    }
                };
                // The target is added before into because, on a memory-cache hit, Picasso can call
                // onBitmapLoaded inside into. With the order reversed, the removal would run first
                // and the target would stay in the set for good.
                targets.add(viewTarget);
                requestCreator.into(viewTarget);
            }
        }

        @Override
        public void into(final Target target) {
            // Passes all three callbacks through to the app's Target, releasing the strong
            // reference on success or failure.
            com.squareup.picasso.Target picassoTarget = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    targets.remove(this);
                    target.onBitmapLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    targets.remove(this);
                    target.onBitmapFailed(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    target.onPrepareLoad(placeHolderDrawable);
                }
            };
            targets.add(picassoTarget);
            requestCreator.into(picassoTarget);
        }
    }
}
