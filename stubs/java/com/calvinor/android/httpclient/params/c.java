package com.calvinor.android.httpclient.params;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Named parameters of the client. */
public class c {
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /** Sets a parameter; null removes it. */
    public c a(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        return this;
    }

    public c b(String name, boolean value) {
        return a(name, Boolean.valueOf(value));
    }

    /** The parameter's value, or null. */
    public Object a(String name) {
        return values.get(name);
    }
}
