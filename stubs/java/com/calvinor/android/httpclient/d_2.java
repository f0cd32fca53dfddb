package com.calvinor.android.httpclient;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A header. */
public final class d_2 {
    private final String value;

    public d_2(String name, String value) {
        this.value = value;
    }

    /** The value. */
    public String d() {
        return value;
    }

    /** The value's comma-separated elements. */
    public e_2[] e() {
        List<e_2> elements = new ArrayList<e_2>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (part.trim().length() > 0) {
                    elements.add(new e_2(part));
                }
            }
        }
        return elements.toArray(new e_2[0]);
    }
}
