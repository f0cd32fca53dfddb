package com.calvinor.android.httpclient.client;

import java.util.List;

import com.calvinor.android.httpclient.cookie.b;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Keeps the cookies the client receives and sends. */
public interface f {
    /** Adds a cookie, replacing one of the same domain, path and name. */
    void a(b cookie);

    /** All cookies kept. */
    List<b> a();
}
