/*
 * Static helpers for device info, process name, keyboard and screen width.
 * getDeviceAndAppInfoJsonFormat fills a DeviceAndAppInfo from Build and the package manager,
 * serializes it with Gson and then escapes the result so it can be sent as header text.
 */
package com.echo.workout.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;

import com.echo.workout.model.DeviceAndAppInfo;
import com.google.gson.Gson;

public class Utils {

    /**
     * DeviceAndAppInfo of this device and app as JSON. Characters outside ASCII are written as
     * \\uXXXX escapes, because the text is sent as the User-Agent header.
     */
    public static String getDeviceAndAppInfoJsonFormat(Context context) {
        DeviceAndAppInfo info = new DeviceAndAppInfo();
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.brand = Build.BRAND;
        info.sdkRelease = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.appVersion = packageInfo.versionName;
            info.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version fields stay unset and the JSON is still
            // built from the Build values.
            e.printStackTrace();
        }
        StringBuilder json = new StringBuilder();
        for (char c : new Gson().toJson(info).toCharArray()) {
            if (c < 0x20 || c > 0x7e) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.toString();
    }

    /**
     * Name of the process this code runs in, or null when it is not listed.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Matching is by pid alone, so the result names the process this code runs in even
            // when the app runs several processes.
            if (process.pid == Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token identifies the whole window, so the keyboard is hidden whichever
        // view has focus; flags 0 hides it without conditions.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        // The value is in pixels, not dp, and follows the current orientation, so it changes on
        // rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
