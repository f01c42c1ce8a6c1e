package net.bradadex.program.maopao.common.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;

/**
 * Every client shares one cookie store, kept in SharedPreferences, so the session cookie of a
 * sign-in is sent by all later requests, across restarts too.
 */
public class MyAsyncHttpClient {

    private static PersistentCookieStore cookieStore;

    public static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(getCookieStore(context));
        return client;
    }

    public static SyncHttpClient createSyncHttpClient(Context context) {
        SyncHttpClient client = new SyncHttpClient();
        client.setCookieStore(getCookieStore(context));
        return client;
    }

    public static synchronized PersistentCookieStore getCookieStore(Context context) {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(context.getApplicationContext());
        }
        return cookieStore;
    }
}
