package com.calvinor.android.httpclient.params;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Connection parameters. */
public final class b {
    public static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    public static final String SOCKET_TIMEOUT = "http.socket.timeout";

    /** Sends small packets at once (TCP_NODELAY). */
    public static void f(c params) {
        params.b("http.tcp.nodelay", true);
    }

    /** The time allowed to connect, in ms. */
    public static void a(c params, int timeout) {
        params.a(CONNECTION_TIMEOUT, Integer.valueOf(timeout));
    }

    /** The time allowed to wait for data: the connection timeout's. */
    public static void c(c params) {
        params.a(SOCKET_TIMEOUT, params.a(CONNECTION_TIMEOUT));
    }

    /** No "Expect: 100-continue" handshake. */
    public static void d(c params) {
        params.b("http.protocol.expect-continue", false);
    }
}
