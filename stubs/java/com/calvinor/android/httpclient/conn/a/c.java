package com.calvinor.android.httpclient.conn.a;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** The number of connections allowed to one route. */
public final class c {
    public c(int max) {
    }
}
