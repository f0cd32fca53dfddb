package com.calvinor.android.httpclient;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** A header or body that can't be parsed. */
public class ParseException extends RuntimeException {
}
