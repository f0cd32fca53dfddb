package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A response's status. */
public final class StatusLine {
    private final int code;

    public StatusLine(int code) {
        this.code = code;
    }

    /** The status code. */
    public int b() {
        return code;
    }
}
