/*
 * Keeps HTTP cookies across restarts in one shared instance. getInstance creates it once, and its
 * constructor replays each saved entry that has not yet expired into an in-memory CookieManager
 * store. Every add and remove goes to both the memory store and the preferences, while get,
 * getCookies and getURIs read from memory alone. All public methods are synchronized on the
 * instance, so the two copies change together.
 */
package com.echo.common.util.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in memory and copied to SharedPreferences, so cookies outlive the process.
 * Each entry is stored under host|domain|path|name as expiry millis, uri and the cookie in
 * Set-Cookie form, one to a line; expired entries are dropped when loaded.
 */
public class PersistentCookieStore implements CookieStore {
    private static PersistentCookieStore instance;
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    private PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // A limit of 3 puts everything after the second newline into the cookie part.
            String[] parts = entry.getValue().toString().split("\n", 3);
            // Remaining lifetime in whole seconds. An expiry 90,500 ms ahead gives 90, and one
            // less than a second ahead gives 0, so that entry is deleted.
            long maxAge = (Long.parseLong(parts[0]) - System.currentTimeMillis()) / 1000;
            if (maxAge <= 0) {
                preferences.edit().remove(entry.getKey()).apply();
                continue;
            }
            for (HttpCookie cookie : HttpCookie.parse(parts[2])) {
                // The saved Set-Cookie line carries no Max-Age, so the remaining lifetime is set
                // here and the memory store expires the cookie on time.
                cookie.setMaxAge(maxAge);
                store.add(URI.create(parts[1]), cookie);
            }
        }
    }

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(URI uri, HttpCookie cookie) {
        // There is one key per host, domain, path and name, so a renewed cookie overwrites its
        // saved line instead of adding another.
        return uri.getHost() + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        // Session cookies (max age -1) are kept for a day.
        long maxAge = cookie.getMaxAge() < 0 ? 24 * 60 * 60 : cookie.getMaxAge();
        // Max age 0 only removes the saved line, and nothing new is written.
        if (maxAge == 0) {
            preferences.edit().remove(key(uri, cookie)).apply();
            return;
        }
        // Only name, value, Domain, Path and Secure are kept here; the expiry lives on the first
        // line instead.
        String setCookie = "Set-Cookie:" + cookie.getName() + "=" + cookie.getValue()
                + (cookie.getDomain() != null ? "; Domain=" + cookie.getDomain() : "")
                + (cookie.getPath() != null ? "; Path=" + cookie.getPath() : "")
                + (cookie.getSecure() ? "; Secure" : "");
        // A max age of 3600 added at time T gives a first line of T + 3,600,000.
        preferences.edit().putString(key(uri, cookie), (System.currentTimeMillis() + maxAge * 1000)
                + "\n" + uri + "\n" + setCookie).apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        preferences.edit().remove(key(uri, cookie)).apply();
        // The saved line goes even if memory did not hold the cookie; the result comes from the
        // memory store only.
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        preferences.edit().clear().apply();
        return store.removeAll();
    }
}
