package com.calvinor.android.httpclient.impl.cookie;

import java.util.Date;

import com.calvinor.android.httpclient.cookie.b;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
public final class BasicClientCookie implements b {
    private final String name;
    private final String value;
    private String comment;
    private Date expiry;
    private String domain;
    private String path;
    private boolean secure;
    private int version;

    public BasicClientCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() { return name; }
    public String b() { return value; }
    public String c() { return comment; }
    public Date d() { return expiry; }
    public String e() { return domain; }
    public String f() { return path; }
    public boolean h() { return secure; }
    public int i() { return version; }

    public boolean a(Date date) {
        return expiry != null && !expiry.after(date);
    }

    public void c(String comment) { this.comment = comment; }
    public void d(String domain) { this.domain = domain; }
    public void b(Date expiry) { this.expiry = expiry; }
    public void e(String path) { this.path = path; }
    public void a(int version) { this.version = version; }
    public void a(boolean secure) { this.secure = secure; }
}
