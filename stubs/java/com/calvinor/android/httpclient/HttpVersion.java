package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A protocol version; c is HTTP/1.1, the one HttpURLConnection speaks. */
public final class HttpVersion {
    public static final HttpVersion c = new HttpVersion();

    private HttpVersion() {
    }
}
