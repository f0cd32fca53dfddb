package com.calvinor.android.httpclient.impl.client;

import com.calvinor.android.httpclient.n;
import com.calvinor.android.httpclient.p;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Decides whether a response is a redirect to follow. */
public class k {
    /** 303 always; 301, 302 and 307 for GET and HEAD. */
    public boolean a(n request, p response, com.calvinor.android.httpclient.f.d context) {
        int code = response.a().b();
        String method = request.a();
        boolean safe = "GET".equals(method) || "HEAD".equals(method);
        return code == 303 || (safe && (code == 301 || code == 302 || code == 307));
    }
}
