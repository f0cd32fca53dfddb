package com.calvinor.android.httpclient.cookie;

import java.util.Date;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A cookie. */
public interface b {
    /** The name. */
    String a();

    /** The value. */
    String b();

    /** The comment. */
    String c();

    /** The expiry date, null for a session cookie. */
    Date d();

    /** The domain. */
    String e();

    /** The path. */
    String f();

    /** Secure only. */
    boolean h();

    /** The version. */
    int i();

    /** True once expired at that date. */
    boolean a(Date date);
}
