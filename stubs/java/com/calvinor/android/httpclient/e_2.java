package com.calvinor.android.httpclient;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** One element of a header value, "text/html; charset=utf-8": a value and its parameters. */
public final class e_2 {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Parses one element: after its value, the ";"-separated name=value parameters. */
    public e_2(String element) {
        String[] parts = element.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String v = parts[i].substring(eq + 1).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                params.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.US), v);
            }
        }
    }

    /** The parameter of that name, case ignored, or null. */
    public s a(String name) {
        String v = params.get(name.toLowerCase(Locale.US));
        return v == null ? null : new s(name, v);
    }
}
