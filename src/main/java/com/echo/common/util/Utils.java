package com.echo.common.util;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {
    /**
     * About a seventh of the memory class of this device, in bytes.
     */
    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return 1024 * 1024 * am.getMemoryClass() / 7;
    }
}
