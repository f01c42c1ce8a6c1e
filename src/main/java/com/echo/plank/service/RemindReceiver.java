/*
 * Posts the reminder notification each time the alarm broadcast arrives. Tapping the notification
 * opens the app's launch activity and dismisses it.
 */
package com.echo.plank.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.echo.plank.R;

/**
 * Receives the daily alarm that Util.setRepeatingAlarm sets and reminds the user with a
 * notification that opens the app.
 */
public class RemindReceiver extends BroadcastReceiver {
    /**
     * The same id is used for the channel and for the builder below.
     */
    private static final String CHANNEL_ID = "remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one again with an existing id leaves its
        // importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.plank_remind_enable), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 is always used, so the same PendingIntent slot is reused on every
        // reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 means a new reminder replaces any that is still showing.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_camera)
                .setContentTitle(context.getString(R.string.plank_remind_title))
                .setContentText(context.getString(R.string.plank_remind_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
