package com.calvinor.android.httpclient.client.b;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.calvinor.android.httpclient.d_2;
import com.calvinor.android.httpclient.n;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A GET request. */
public final class d implements n {
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpURLConnection connection;
    private boolean aborted;

    public d(String url) {
        this.url = url;
    }

    public String a() {
        return "GET";
    }

    /** The first header of that name, or null. */
    public d_2 c(String name) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return new d_2(header.getKey(), header.getValue());
            }
        }
        return null;
    }

    public void b(String name, String value) {
        headers.put(name, value);
    }

    /** Called by the client with each connection it opens; false once aborted. */
    public synchronized boolean attach(HttpURLConnection connection) {
        this.connection = connection;
        return !aborted;
    }

    /** Aborts: closes the connection, so a running read fails. */
    public synchronized void i() {
        aborted = true;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
