package com.calvinor.android.httpclient.impl.conn;

import com.calvinor.android.httpclient.conn.b.g;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** The connection manager shared by all threads: the schemes and the pool. */
public final class k {
    public final g registry;
    public final com.calvinor.android.httpclient.e.a b = new com.calvinor.android.httpclient.e.a();

    public k(g registry) {
        this.registry = registry;
    }
}
