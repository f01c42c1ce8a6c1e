package com.echo.workout.utils;

public class TimeUtil {
    /**
     * 当前时间戳, in milliseconds.
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Minutes and seconds, e.g. 75000 gives "01:15".
     */
    public static String timeMillisToString(long millis) {
        return DateUtil.longToTimeMS(millis);
    }
}
