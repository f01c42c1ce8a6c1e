// Stand-in for the Reservoir library (com.anupcowkur.reservoir), which no registry serves.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A key-value store on disk: each object is kept as JSON (Gson) in its own file under the app's
 * cache dir. Past the size given to init, the least recently used entries are deleted. Work runs
 * in order on one background thread; callbacks come on the main thread.
 */
public class Reservoir {
    /**
     * Told on the main thread when a put or clear is done.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(Exception e);
    }

    private static final Gson GSON = new Gson();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Reservoir");
        thread.setDaemon(true);
        return thread;
    });
    private static File dir;
    private static long maxSize;

    public static synchronized void init(Context context, long maxSizeBytes) throws IOException {
        File cacheDir = new File(context.getCacheDir(), "Reservoir");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        dir = cacheDir;
        maxSize = maxSizeBytes;
    }

    public static void putAsync(String key, Object object, Callback callback) {
        WORKER.execute(() -> {
            try {
                File file = fileFor(key);
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    GSON.toJson(object, writer);
                }
                trim();
                done(callback, null);
            } catch (Exception e) {
                done(callback, e);
            }
        });
    }

    public static <T> void getAsync(String key, Class<T> type, ReservoirGetCallback<T> callback) {
        WORKER.execute(() -> {
            try {
                File file = fileFor(key);
                if (!file.exists()) {
                    throw new FileNotFoundException("nothing stored under " + key);
                }
                T object;
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    object = GSON.fromJson(reader, type);
                }
                file.setLastModified(System.currentTimeMillis());
                onMain(() -> callback.onSuccess(object));
            } catch (Exception e) {
                onMain(() -> callback.onFailure(e));
            }
        });
    }

    public static void clearAsync(Callback callback) {
        WORKER.execute(() -> {
            try {
                for (File file : files()) {
                    file.delete();
                }
                done(callback, null);
            } catch (Exception e) {
                done(callback, e);
            }
        });
    }

    private static synchronized File fileFor(String key) {
        if (dir == null) {
            throw new IllegalStateException("Reservoir.init was not called");
        }
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private static synchronized File[] files() {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            throw new IllegalStateException("Reservoir.init was not called");
        }
        return files;
    }

    /**
     * Deletes the entries read or written longest ago until the rest fit in maxSize.
     */
    private static void trim() {
        File[] files = files();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void done(Callback callback, Exception error) {
        if (callback != null) {
            onMain(() -> {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            });
        }
    }
}
