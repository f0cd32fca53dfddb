package com.calvinor.android.httpclient.e;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** The connection pool's limits, written under its lock: g per route, h in all. */
public final class a {
    public final Lock b = new ReentrantLock();
    public int g = 2;
    public int h = 20;
}
