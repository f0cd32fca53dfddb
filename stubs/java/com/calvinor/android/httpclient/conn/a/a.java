package com.calvinor.android.httpclient.conn.a;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Connection manager parameters. */
public final class a {
    /** The time allowed to wait for a free connection: one minute. */
    public static void a(com.calvinor.android.httpclient.params.c params) {
        params.a("http.conn-manager.timeout", Long.valueOf(60000L));
    }

    public static void a(com.calvinor.android.httpclient.params.c params, c perRoute) {
        params.a("http.conn-manager.max-per-route", perRoute);
    }
}
