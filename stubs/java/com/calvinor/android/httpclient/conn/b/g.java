package com.calvinor.android.httpclient.conn.b;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** The schemes the client may connect to. */
public final class g {
    private final Map<String, d> schemes = new ConcurrentHashMap<String, d>();

    public void a(d scheme) {
        schemes.put(scheme.name.toLowerCase(Locale.US), scheme);
    }

    /** The scheme of that name, or null when it is not registered. */
    public d b(String name) {
        return schemes.get(name.toLowerCase(Locale.US));
    }
}
