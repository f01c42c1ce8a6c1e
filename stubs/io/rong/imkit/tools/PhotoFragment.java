// Stand-in for the RongCloud IM SDK (io.rong), a chat service that is not rebuilt here.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Shows one photo, fitted to the fragment's view.
 */
public class PhotoFragment extends Fragment {
    /**
     * Told on the main thread where the photo is on this device, or that it could not be shown.
     */
    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private Bitmap shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(shown);
        return imageView;
    }

    /**
     * Shows a local thumbnail first, if given, then the photo. An http(s) photo is first
     * downloaded into the cache dir; the listener gets the file:// Uri of that copy, or the
     * photo's own Uri when it is already local.
     */
    public void initPhoto(Uri photo, Uri thumbnail, PhotoDownloadListener listener) {
        final Context context = getActivity().getApplicationContext();
        new Thread(() -> {
            if (thumbnail != null && !isRemote(thumbnail)) {
                try {
                    show(decode(context, thumbnail));
                } catch (IOException ignored) {
                    // The photo itself follows.
                }
            }
            try {
                Uri local = isRemote(photo) ? download(context, photo) : photo;
                Bitmap bitmap = decode(context, local);
                if (bitmap == null) {
                    throw new IOException("not an image: " + photo);
                }
                show(bitmap);
                mainHandler.post(() -> listener.onDownloaded(local));
            } catch (IOException e) {
                mainHandler.post(listener::onDownloadError);
            }
        }, "PhotoFragment").start();
    }

    private void show(Bitmap bitmap) {
        mainHandler.post(() -> {
            shown = bitmap;
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private static boolean isRemote(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        try (InputStream in = uri.getScheme() == null
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Uri download(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "photo");
        File file = new File(dir, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
        if (!file.exists()) {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            File part = new File(file.getPath() + ".part");
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException(uri + ": " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            } finally {
                part.delete();
                connection.disconnect();
            }
        }
        return Uri.fromFile(file);
    }
}
