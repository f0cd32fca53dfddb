package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A host and port, used as the proxy to connect through. */
public final class HttpHost {
    public final String hostname;
    public final int port;

    public HttpHost(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    /** "host:port". */
    public String d() {
        return hostname + ":" + port;
    }
}
