package com.echo.workout.data.local;

import android.content.Context;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;

import rx.Observable;

/**
 * 基于Reservoir的文件缓存.
 */
public class FileCacheHelper {
    private static FileCacheHelper instance;
    private boolean initialized = false;

    private FileCacheHelper() {
    }

    /**
     * Any failure in Reservoir.init is swallowed and initialized stays false. Every later cache
     * call then does nothing, and every get emits a single null. Returns this so it can be chained
     * after getInstance().
     */
    public FileCacheHelper init(Context context, int byteSize) {
        try {
            Reservoir.init(context, byteSize);
            initialized = true;
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * The instance is created uninitialized; init must run before cache or get have any effect.
     */
    public synchronized static FileCacheHelper getInstance() {
        if (instance == null) {
            instance = new FileCacheHelper();
        }
        return instance;
    }

    public void clearAsync() {
        Reservoir.clearAsync(null);
    }

    /**
     * Cache an object. This method will handle all exceptions and errors
     * internally.
     *
     * @param key    The key to be used to lookup the cached object
     * @param object The object to be cached.
     */
    public <T> void cache(String key, T object) {
        if (!initialized) return;
        // Null or empty keys and null objects are dropped without notice.
        if (key == null || key.isEmpty() || object == null) return;
        try {
            Reservoir.putAsync(key, object, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see #cache(String, Object) cache
     */
    public <T> void cache(Class<T> clazz, T object) {
        if (!initialized) return;
        if (object == null) return;
        // The key is the simple class name, so same-named classes in different packages share one
        // entry.
        cache(clazz.getSimpleName(), object);
    }

    /**
     * Return an Obverable object. This is an asynchronous method and the result will be notified
     * via the {@link rx.Observable}  When the get part is done.
     *
     * @param key The key using which the cached object was stored.
     * @param t   The Class of the cached object.
     * @return Lazy Observable, emitting just one value with the Object that is stored
     */
    public <T> Observable<T> get(String key, final Class<T> t) {
        if (!initialized) return Observable.just(null);
        // Neither callback calls onCompleted, so a subscriber gets one value or an error but never
        // completion.
        return Observable.create(subscriber -> {
            ReservoirGetCallback reservoirGetCallback = new ReservoirGetCallback() {
                @Override
                public void onSuccess(Object o) {
                    subscriber.onNext((T) o);
                }

                @Override
                public void onFailure(Exception e) {
                    subscriber.onError(e);
                }
            };
            Reservoir.getAsync(key, t, reservoirGetCallback);
        });
    }

    /**
     * @see #get(String, Class) get
     */
    public <T> Observable<T> get(Class<T> clazz) {
        if (!initialized) return Observable.just(null);
        return get(clazz.getSimpleName(), clazz);
    }
}
