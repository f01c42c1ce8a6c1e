/*
 * Lazily builds two OkHttp clients behind synchronized getters and caches each in a static field,
 * so later calls return the same object. The main client, used by the Retrofit API, keeps cookies
 * in a persistent store and appends the stored uid as a from_source query parameter. It also
 * rewrites Cache-Control by connectivity against a 10 MB disk cache, sets a device-info User-Agent
 * and logs calls at basic level. The second client only sets timeouts and adds a pass-through
 * network interceptor.
 */
package com.echo.workout.data.remote;

import com.echo.common.util.NetUtil;
import com.echo.common.util.retrofit.PersistentCookieStore;
import com.echo.workout.WorkoutKit;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.Utils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpHelper {

    private static OkHttpClient okHttpClient;
    private static OkHttpClient qiNiuOkHttpClient;

    /**
     * Synchronized on the class so concurrent first calls cannot build two clients; once built,
     * the null check returns it at once.
     */
    public synchronized static OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        // OkHttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 100 seconds for reads and writes; the connect timeout keeps OkHttp's default.
        builder.readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS);

        // Use cookie for http
        builder.cookieJar(new JavaNetCookieJar(new CookieManager(
                PersistentCookieStore.getInstance(WorkoutKit.getInstance()),
                CookiePolicy.ACCEPT_ALL)));

        // 设置公共Query参数
        builder.addNetworkInterceptor(chain -> {
            // As a network interceptor this runs only for requests that reach the network, so
            // responses served from the cache skip it.
            Request request = chain.request();

            // Modified URL
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("from_source",
                            PreferencesUtils.getString(WorkoutKit.getInstance(), "uid"))
                    .build();

            // Modified Request
            request = request.newBuilder().url(url).build();
            // Get Response
            Response response = chain.proceed(request);
            return response;
        });

        // 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory; the Cache-Control
        // rewrite below decides when it is used.
        builder.cache(new Cache(WorkoutKit.getInstance().getCacheDir(), 10 * 1024 * 1024)); // 10M

        builder.addInterceptor(chain -> {
            Request request = chain.request();
            // Online, max-age=60 accepts a cached response up to one minute old; offline,
            // only-if-cached with max-stale 60*60*24*7 = 604,800 seconds (seven days) serves stale
            // cache without the network, and OkHttp answers 504 when nothing suitable is cached.
            request = NetUtil.isNetWorkAvailable(WorkoutKit.getInstance())
                    ? request.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 60).build()
                    : request.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build();
            Response originalResponse = chain.proceed(request);

            return originalResponse;
        });

        builder.addNetworkInterceptor(chain -> {
            Request request = chain.request();
            // header replaces any existing User-Agent instead of adding a second one, and the
            // value is rebuilt for every network request.
            request = request.newBuilder()
                    .header("User-Agent", Utils.getDeviceAndAppInfoJsonFormat(WorkoutKit.getInstance()))
                    .build();
            return chain.proceed(request);
        });

        // Log
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, time and size, but no headers or
        // bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added after the cache interceptor, so the logged request already carries the rewritten
        // Cache-Control header.
        builder.addInterceptor(httpLoggingInterceptor);

        okHttpClient = builder.build();

        return okHttpClient;
    }

    /**
     * A separate client with no cookies, cache, logging, extra query or headers, so its requests
     * carry none of the main client's additions.
     */
    public synchronized static OkHttpClient getQiNiuHttpClient() {
        if (qiNiuOkHttpClient != null) {
            return qiNiuOkHttpClient;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS);

        // Forwards each request and returns the response unchanged; an UnknownHostException from
        // proceed reaches the caller as thrown.
        builder.addNetworkInterceptor(chain -> {
            Request request = chain.request();

            Response response;
            try {
                response = chain.proceed(request);
            } catch (UnknownHostException e) {
                throw e;
            }
            return response;
        });

        qiNiuOkHttpClient = builder.build();
        return qiNiuOkHttpClient;
    }
}
