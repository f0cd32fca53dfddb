package com.calvinor.android.httpclient.conn.b;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A URL scheme the client may connect to, its default port and its socket factory. */
public final class d {
    public final String name;
    public final Object factory;

    public d(String name, int port, Object factory) {
        this.name = name;
        this.factory = factory;
    }
}
