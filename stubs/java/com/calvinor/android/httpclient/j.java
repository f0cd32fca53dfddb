package com.calvinor.android.httpclient;

import java.io.InputStream;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A response body. */
public final class j {
    private final InputStream content;
    private final long length;
    private final d_2 contentType;

    public j(InputStream content, long length, d_2 contentType) {
        this.content = content;
        this.length = length;
        this.contentType = contentType;
    }

    /** The body's stream, or null when there is none. */
    public InputStream f() {
        return content;
    }

    /** The length, -1 when unknown. */
    public long c() {
        return length;
    }

    /** The Content-Type header, or null. */
    public d_2 d() {
        return contentType;
    }
}
