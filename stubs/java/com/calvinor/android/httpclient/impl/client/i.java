package com.calvinor.android.httpclient.impl.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.calvinor.android.httpclient.HttpHost;
import com.calvinor.android.httpclient.StatusLine;
import com.calvinor.android.httpclient.client.f;
import com.calvinor.android.httpclient.cookie.b;
import com.calvinor.android.httpclient.d_2;
import com.calvinor.android.httpclient.impl.cookie.BasicClientCookie;
import com.calvinor.android.httpclient.j;
import com.calvinor.android.httpclient.p;
import com.calvinor.android.httpclient.params.c;

/*
 * Stand-in for the repackaged Apache-style HTTP client that the app was built with, which cannot be
 * had. Only what HttpFetcher, PersistentCookieStore and SerializableCookie call, doing real HTTP
 * through java.net.HttpURLConnection.
 */
/** Executes requests over HttpURLConnection, following the redirects its handler accepts. */
public abstract class i {
    private static final int MAX_REDIRECTS = 10;

    private final com.calvinor.android.httpclient.impl.conn.k manager;
    private final c params;
    private k redirectHandler = new k();
    private f cookieStore;

    protected i(com.calvinor.android.httpclient.impl.conn.k manager, c params) {
        this.manager = manager;
        this.params = params;
    }

    public final void a(k handler) {
        this.redirectHandler = handler;
    }

    public final c a() {
        return params;
    }

    public final void a(f store) {
        this.cookieStore = store;
    }

    /** Sends the request and returns the response; its body is left to the caller to read. */
    public final p a(com.calvinor.android.httpclient.client.b.d request) throws IOException {
        URL url = new URL(request.url);
        for (int redirects = 0;; redirects++) {
            com.calvinor.android.httpclient.conn.b.d scheme = manager.registry.b(url.getProtocol());
            if (scheme == null) {
                throw new IOException("Scheme '" + url.getProtocol() + "' not registered.");
            }
            Object proxyHost = params.a("http.route.default-proxy");
            Proxy proxy = Proxy.NO_PROXY;
            if (proxyHost instanceof HttpHost) {
                HttpHost host = (HttpHost) proxyHost;
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.hostname, host.port));
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
            if (connection instanceof HttpsURLConnection
                    && scheme.factory instanceof com.calvinor.android.httpclient.conn.ssl.d) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        ((com.calvinor.android.httpclient.conn.ssl.d) scheme.factory).factory);
            }
            if (!request.attach(connection)) {
                throw new IOException("aborted");
            }
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(intParam(com.calvinor.android.httpclient.params.b.CONNECTION_TIMEOUT));
            connection.setReadTimeout(intParam(com.calvinor.android.httpclient.params.b.SOCKET_TIMEOUT));
            for (java.util.Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.c("User-Agent") == null && params.a("http.useragent") != null) {
                connection.setRequestProperty("User-Agent", String.valueOf(params.a("http.useragent")));
            }
            sendCookies(connection, url);
            int code = connection.getResponseCode();
            keepCookies(connection, url);
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String type = connection.getContentType();
            p response = new p(new StatusLine(code), new j(body, connection.getContentLengthLong(),
                    type == null ? null : new d_2("Content-Type", type)));
            String location = connection.getHeaderField("Location");
            if (location == null || redirects >= MAX_REDIRECTS
                    || !redirectHandler.a(request, response, new com.calvinor.android.httpclient.f.d())) {
                return response;
            }
            if (body != null) {
                body.close();
            }
            url = new URL(url, location);
        }
    }

    private int intParam(String name) {
        Object value = params.a(name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private void sendCookies(HttpURLConnection connection, URL url) {
        if (cookieStore == null) {
            return;
        }
        StringBuilder header = new StringBuilder();
        Date now = new Date();
        for (b cookie : cookieStore.a()) {
            String domain = cookie.e() == null ? url.getHost() : cookie.e();
            String path = cookie.f() == null ? "/" : cookie.f();
            if (!cookie.a(now) && HttpCookie.domainMatches(domain, url.getHost())
                    && (url.getPath().isEmpty() ? "/" : url.getPath()).startsWith(path)
                    && (!cookie.h() || "https".equals(url.getProtocol()))) {
                header.append(header.length() > 0 ? "; " : "").append(cookie.a()).append('=').append(cookie.b());
            }
        }
        if (header.length() > 0) {
            connection.setRequestProperty("Cookie", header.toString());
        }
    }

    private void keepCookies(HttpURLConnection connection, URL url) {
        List<String> headers = connection.getHeaderFields().get("Set-Cookie");
        if (cookieStore == null || headers == null) {
            return;
        }
        for (String header : headers) {
            for (HttpCookie parsed : HttpCookie.parse(header)) {
                BasicClientCookie cookie = new BasicClientCookie(parsed.getName(), parsed.getValue());
                cookie.d(parsed.getDomain() == null ? url.getHost() : parsed.getDomain());
                cookie.e(parsed.getPath() == null ? "/" : parsed.getPath());
                cookie.c(parsed.getComment());
                cookie.a(parsed.getVersion());
                cookie.a(parsed.getSecure());
                if (parsed.getMaxAge() >= 0) {
                    cookie.b(new Date(System.currentTimeMillis() + parsed.getMaxAge() * 1000L));
                }
                cookieStore.a(cookie);
            }
        }
    }
}
