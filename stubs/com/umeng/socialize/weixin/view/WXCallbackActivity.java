// Stand-in for the Umeng share SDK (com.umeng.socialize), a service that is not rebuilt here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The page WeChat returns to after a share or sign-in: it logs the returned intent and finishes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Log.i("WXCallbackActivity", "returned " + intent + (extras == null || extras.isEmpty() ? "" : " " + extras));
        finish();
    }
}
