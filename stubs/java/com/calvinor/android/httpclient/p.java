package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A response: its status and its body. */
public final class p {
    private final StatusLine status;
    private final j entity;

    public p(StatusLine status, j entity) {
        this.status = status;
        this.entity = entity;
    }

    public StatusLine a() {
        return status;
    }

    public j b() {
        return entity;
    }
}
