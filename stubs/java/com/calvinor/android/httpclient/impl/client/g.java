package com.calvinor.android.httpclient.impl.client;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** The client, with its connection manager and parameters. */
public final class g extends i {
    public g(com.calvinor.android.httpclient.impl.conn.k manager,
            com.calvinor.android.httpclient.params.c params) {
        super(manager, params);
    }
}
