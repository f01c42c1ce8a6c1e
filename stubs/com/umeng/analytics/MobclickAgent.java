// Stand-in for the Umeng analytics SDK (com.umeng.analytics), a service that is not rebuilt here.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Records events and page visits to the log (tag "MobclickAgent") instead of sending them: each
 * event with its page, each resume, and each pause with the time since that page's resume.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumedAt = new HashMap<>();

    private static String page(Context context) {
        return context == null ? "(no page)" : context.getClass().getName();
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId + " on " + page(context));
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(page(context), SystemClock.elapsedRealtime());
        Log.i(TAG, "resume " + page(context));
    }

    public static synchronized void onPause(Context context) {
        Long since = resumedAt.remove(page(context));
        Log.i(TAG, "pause " + page(context) + (since == null ? "" : " after " + (SystemClock.elapsedRealtime() - since) + " ms"));
    }
}
