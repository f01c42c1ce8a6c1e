/*
 * Checks that StatisticUtil.getStatisticInfo returns a JSON object describing the device. It holds
 * the screen as width x height in pixels, xdpi, the ANDROID_ID under getDeviceId, the SDK level,
 * the model and the manufacturer. Each value is compared as a string with what the test
 * environment reports.
 */
package com.echo.plank.util;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.echo.plank.activity.MainActivity_;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticUtilTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void describesTheDeviceAndItsDisplayAsJson() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // A known id is stored before the call so that the getDeviceId value can be checked
        // exactly.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JsonObject info = JsonParser.parseString(StatisticUtil.getStatisticInfo(main)).getAsJsonObject();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // A display 320 by 470 pixels would give the string 320x470.
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, info.get("wh").getAsString());
        assertEquals(String.valueOf(metrics.xdpi), info.get("xdpi").getAsString());
        assertEquals("a1b2c3", info.get("getDeviceId").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("sdk").getAsString());
        assertEquals(Build.MODEL, info.get("model").getAsString());
        assertEquals(Build.MANUFACTURER, info.get("manufacturer").getAsString());
    }
}
