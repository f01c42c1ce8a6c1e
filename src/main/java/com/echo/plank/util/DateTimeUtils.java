package com.echo.plank.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * The current local time in ISO 8601, e.g. "2016-05-01T21:30:00+0800"; it starts with the
     * date "yyyy-MM-dd".
     */
    public static String currentIso8601() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
