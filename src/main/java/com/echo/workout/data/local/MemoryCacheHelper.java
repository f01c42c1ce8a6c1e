package com.echo.workout.data.local;

import com.echo.common.util.MaxSizeHashMap;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * In-memory cache whose entries are kept in a MaxSizeHashMap with capacity 20.
 */
public class MemoryCacheHelper {

    private static MemoryCacheHelper instance;

    private final Object lock = new Object();

    private static final int MAX_CACHE_SIZE = 20;
    private Map<String, Object> map = null;

    private MemoryCacheHelper(boolean accessOrder) {
        map = new MaxSizeHashMap<>(MAX_CACHE_SIZE, accessOrder);
    }

    /**
     * accessOrder is used only on the first call. Later calls return the existing instance
     * whatever they pass.
     */
    public synchronized static MemoryCacheHelper getInstance(boolean accessOrder) {
        if (instance == null) {
            instance = new MemoryCacheHelper(accessOrder);
        }
        return instance;
    }

    /**
     * Cache an object. This method will handle all exceptions and errors
     * internally.
     *
     * @param key    The key to be used to lookup the cached object
     * @param object The object to be cached.
     */
    public <T> void cache(String key, T object) {
        // Null values are stored, but get treats them as a miss.
        if (key == null || key.isEmpty()) return;
        synchronized (lock) {
            try {
                map.put(key, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            map.clear();
        }
    }

    /**
     * @see #cache(String, Object) cache
     */
    public <T> void cache(Class<T> clazz, T object) {
        // The key is the simple class name, so same-named classes in different packages collide.
        cache(clazz.getSimpleName(), object);
    }

    /**
     * Return an Obverable object. This is an asynchronous method and the result will be notified
     * via the {@link rx.Observable}  When the get part is done.
     *
     * @param key The key using which the cached object was stored.
     * @param t   The Class of the cached object.
     * @return Lazy Observable, emitting the stored Object if present
     */
    public <T> Observable<T> get(String key, final Class<T> t) {
        // Results are filtered for null, so a miss or a wrong-type hit completes without emitting
        // anything.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                Object obj = null;
                if ((key == null || key.isEmpty()) && !subscriber.isUnsubscribed()) {
                    subscriber.onNext((T) obj);
                    subscriber.onCompleted();
                    return;
                }
                synchronized (lock) {
                    try {
                        obj = map.get(key);
                        // A stored value of another type counts as a miss rather than failing the
                        // stream.
                        if (t.isInstance(obj)) {
                            obj = t.cast(obj);
                        } else {
                            obj = null;
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        obj = null;
                    }
                }

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext((T) obj);
                    subscriber.onCompleted();
                }
            }
        }).filter(o -> o != null);
    }

    /**
     * @see #get(String, Class) get
     */
    public <T> Observable<T> get(Class<T> clazz) {
        return get(clazz.getSimpleName(), clazz);
    }

}
