package com.calvinor.android.httpclient.util;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A growing buffer of chars. */
public final class CharArrayBuffer {
    private final StringBuilder buffer;

    public CharArrayBuffer(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public void a(char[] chars, int offset, int length) {
        buffer.append(chars, offset, length);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
