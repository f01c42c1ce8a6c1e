/*
 * Checks whether the file named by the last path segment of a URL is present under the external
 * storage directory joined with Config.VIDEO_CACHE_DIR.
 */
package com.echo.workout.utils;

import com.echo.workout.config.Config;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class MediaFileUtil {
    public static boolean exists(Context context,String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // Takes everything after the last '/', so a/b/clip.mp4 gives clip.mp4. A URL without
            // '/' is used whole.
            String fileSimpleName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR;
            // The file name is appended straight after the directory string; no separator is added
            // at this point.
            File file = new File(fullPath + fileSimpleName);
            return file.exists();
        } else {
            // A null context or an empty url reports true, as if the file were present.
            return true;
        }
    }
}
