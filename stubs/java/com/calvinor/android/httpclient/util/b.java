package com.calvinor.android.httpclient.util;

import java.io.IOException;
import java.io.InputStream;

import com.calvinor.android.httpclient.j;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Body helpers. */
public final class b {
    /** Releases the body: closes its stream. */
    public static void a(j entity) throws IOException {
        InputStream in = entity == null ? null : entity.f();
        if (in != null) {
            in.close();
        }
    }
}
