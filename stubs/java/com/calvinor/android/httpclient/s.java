package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A name and value pair, such as a header parameter. */
public final class s {
    private final String value;

    public s(String name, String value) {
        this.value = value;
    }

    /** The value. */
    public String b() {
        return value;
    }
}
