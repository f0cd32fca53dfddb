package com.calvinor.android.httpclient.params;

import com.calvinor.android.httpclient.HttpVersion;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Protocol parameters. */
public final class d {
    public static void a(c params, HttpVersion version) {
        params.a("http.protocol.version", version);
    }
}
