/*
 * The debug flag is a static field, so one setDebug call turns d and i output on or off for the
 * whole process; it starts out false.
 */
package com.echo.workout.utils;

import android.util.Log;

/**
 * android.util.Log that writes only after setDebug(true).
 */
public class LogUtil {
    private static boolean debug;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
