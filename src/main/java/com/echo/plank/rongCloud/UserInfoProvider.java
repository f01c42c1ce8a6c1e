/*
 * Supplies RongIM with user names and avatars from an in-memory cache and fetches missing entries
 * over HTTP. On a miss, getUserInfo posts a fetch to its own HandlerThread and returns a
 * placeholder at once. A reply with code 0 fills the cache and pushes the user to RongIM through
 * refreshUserInfoCache, so later lookups hit the cache.
 */
package com.echo.plank.rongCloud;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.echo.plank.config.Config;
import com.echo.plank.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bradadex.program.app.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProvider implements RongIM.UserInfoProvider {

    private static UserInfoProvider userInfoProvider;
    private Context context;
    private Map<String, UserInfo> userInfos;
    private HandlerThread thread;
    private Handler handler;

    private UserInfoProvider(Context context) {
        this.context = context;

        // Read on the caller's thread and filled on the HTTP thread.
        userInfos = new ConcurrentHashMap<>();
        thread = new HandlerThread("HTTP");
        thread.start();

        // Runnables posted to this handler run on the HTTP thread's looper, off the caller's
        // thread.
        handler = new Handler(thread.getLooper());
    }

    /**
     * Only the context from the first call is kept; every later call returns the same instance.
     */
    public synchronized static UserInfoProvider getInstance(Context context) {
        if (userInfoProvider == null) {
            userInfoProvider = new UserInfoProvider(context);
        }

        return userInfoProvider;
    }

    public void init() {

    }

    @Override
    public UserInfo getUserInfo(final String userId) {
        UserInfo userInfo = userInfos.get(userId);
        if (userInfo != null) {
            return userInfo;
        }

        // Each miss posts its own fetch, so repeated lookups of one id before a reply arrives each
        // start a request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchUserInfo(userId);
            }
        });

        // Placeholder with an empty name and no avatar, returned until the fetch fills the cache.
        return new UserInfo(userId, "", null);
    }

    private void fetchUserInfo(final String uid) {
        String url = String.format(Config.USER_INFO_URL, uid);

        HttpUtil.getClient(MyApp.getInstance()).get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    int code = response.getInt("code");
                    // Any other code leaves this id uncached, so the next lookup fetches again.
                    if (code == 0) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // A missing name or avatar field throws JSONException, which is only
                        // printed.
                        UserInfo userInfo = new UserInfo(uid, jsonObject.getString("name"), Uri.parse(jsonObject.getString("avatar")));
                        userInfos.put(uid, userInfo);
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
