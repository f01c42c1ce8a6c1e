package com.echo.plank.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerUtil {

    /**
     * The app's version name from its manifest, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
