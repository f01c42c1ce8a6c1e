package com.echo.plank.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.echo.plank.config.Config;
import com.echo.plank.service.RemindReceiver;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;

public class Util {

    /**
     * Parses assets/workout/fileName into cls. Returns null when the file is missing or is not
     * valid JSON for cls.
     */
    public static <T> T parseWorkoutJsonFile(Context context, String fileName, Class<T> cls) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(Config.WORKOUT_DIR + fileName), "UTF-8")) {
            return new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the view into a JPEG in the cache folder and returns its path, or null when it cannot
     * be written.
     */
    public static String takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(view.getContext().getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Reminds the user every day at the given time (the next one still to come) through
     * RemindReceiver. A new call replaces the previous alarm.
     */
    public static void setRepeatingAlarm(Context context, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, remindIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(remindIntent(context));
    }

    private static PendingIntent remindIntent(Context context) {
        Intent intent = new Intent(context, RemindReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
