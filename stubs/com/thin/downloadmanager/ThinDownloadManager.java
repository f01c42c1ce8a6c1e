// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry serves.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each added request over HTTP on one of threadPoolSize threads and writes the body to the
 * request's destination. The file appears there only once it is complete. The listener is told on
 * the main thread.
 */
public class ThinDownloadManager {
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public ThinDownloadManager(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "ThinDownloadManager");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request and returns the id its listener calls will carry.
     */
    public int add(DownloadRequest request) {
        // A null request fails here with a NullPointerException in this stub, unlike
        // ThinDownloadManager, whose add throws an IllegalArgumentException for it.
        request.id = nextId.getAndIncrement();
        executor.execute(new Task(request));
        return request.id;
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(status + " " + message);
            this.status = status;
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        private final DownloadRequest request;

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : request.id - other.request.id;
        }

        @Override
        public void run() {
            DefaultRetryPolicy policy = request.retryPolicy;
            int timeoutMs = policy.initialTimeoutMs;
            for (int attempt = 0; ; attempt++) {
                try {
                    download(timeoutMs);
                    tell(listener -> listener.onDownloadComplete(request.id));
                    return;
                } catch (HttpStatusException e) {
                    // Any status outside 2xx ends the request at once, and the HTTP status itself
                    // is passed as errorCode. ThinDownloadManager instead reports its own ERROR_
                    // constants, such as ERROR_UNHANDLED_HTTP_CODE, and puts the status only in
                    // the message.
                    tell(listener -> listener.onDownloadFailed(request.id, e.status, e.getMessage()));
                    return;
                } catch (IOException e) {
                    if (attempt >= policy.maxRetries) {
                        tell(listener -> listener.onDownloadFailed(request.id, -1, String.valueOf(e)));
                        return;
                    }
                    timeoutMs = (int) (timeoutMs * policy.backoffMultiplier);
                }
            }
        }

        private void download(int timeoutMs) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            try {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new HttpStatusException(status, connection.getResponseMessage());
                }
                long total = connection.getContentLength();
                File destination = new File(request.destination.getPath());
                File parent = destination.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                File part = new File(destination.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -2;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        final long bytes = done;
                        final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            tell(listener -> listener.onProgress(request.id, bytes, total, progress));
                        }
                    }
                }
                if (!part.renameTo(destination)) {
                    part.delete();
                    throw new IOException("cannot write " + destination);
                }
            } finally {
                connection.disconnect();
            }
        }

        private void tell(Call call) {
            final DownloadStatusListener listener = request.listener;
            if (listener != null) {
                mainHandler.post(() -> call.on(listener));
            }
        }
    }

    private interface Call {
        void on(DownloadStatusListener listener);
    }
}
