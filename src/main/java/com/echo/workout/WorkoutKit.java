/*
 * Wraps the Application as a process-wide singleton context and runs one-time startup: default
 * preferences, crash handler, logging, cache folders, and the data, upload and media helpers. init
 * must run before getInstance, which the audio classes call to read preferences and assets. unInit
 * releases only the media helper and leaves the singleton in place.
 */
package com.echo.workout;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.echo.workout.config.Config;
import com.echo.workout.data.DataManager;
import com.echo.workout.helper.MediaHelper;
import com.echo.workout.third.UpLoadImageHelper;
import com.echo.workout.utils.LogUtil;
import com.echo.workout.utils.MjxUncaughtExceptionHandler;
import com.echo.workout.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;

public class WorkoutKit extends ContextWrapper {
    private static WorkoutKit mInstance;
    public long startMillis;  //课程开始时间戳
    public int majiaxianCourseId;

    public WorkoutKit(Context base) {
        super(base);
    }

    public static void init(Application app) {
        synchronized (WorkoutKit.class) {
            // A second init returns here, so every setup step below runs once per process; the
            // instance is published first, so getInstance already works while the rest of setup
            // continues.
            if (mInstance != null)
                return;
            mInstance = new WorkoutKit(app);
        }
        // Seeds a fixed uid only when none is stored, so any existing value is kept.
        if (PreferencesUtils.getString(app, "uid") == null)
            PreferencesUtils.putString(app, "uid", "3549585");
        Thread.setDefaultUncaughtExceptionHandler(new MjxUncaughtExceptionHandler(app));
        LogUtil.setDebug(true);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR);
        // mkdir makes only the last folder level, and the .nomedia marker is written only when the
        // folder is newly made, so a folder that already exists without it stays that way.
        if (!file.exists()) {
            file.mkdir();
            File noMediaFile = new File(file.getAbsolutePath() + File.separator + ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is plain string concatenation, so any separator must come from the constant.
        File cacheDir = new File(app.getFilesDir() + Config.FEED_CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        DataManager.getInstance().init(app, 1024 * 1024, true);
        // Fetches the upload token that photo uploads need.
        UpLoadImageHelper.getInstance(app).init();
        MediaHelper.init();
        // setWebContentsDebuggingEnabled exists only from API 19 (KitKat); only debuggable builds
        // turn it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    public static WorkoutKit getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("not init");
        }
        return mInstance;
    }

    public static void unInit() {
        MediaHelper.release();
    }

}
