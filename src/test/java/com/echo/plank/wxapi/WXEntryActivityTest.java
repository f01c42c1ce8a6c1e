package com.echo.plank.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void theWeChatCallbackTakesTheReturnedIntentAndCloses() {
        Intent returned = new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, returned).setup().get().isFinishing());
    }
}
