/*
 * Fetches a URL with HTTP GET and returns the body as a string, using one client shared by the
 * whole process. getInstance builds the single instance on first use. Its constructor sets
 * timeouts, a pooled connection manager with an http scheme and an https scheme (added only when
 * its factory can be built), a redirect strategy and a default user agent. fetchString chooses a
 * proxy from the current network, runs the request and passes a 200 response's entity to
 * readEntity. readEntity decodes the entity and checks the thread's interrupt flag through
 * checkInterrupted.
 */
package com.calvinor.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpFetcher
{
  /**
   * The field is volatile so that the double-checked locking in getInstance gives other threads a
   * fully built instance.
   */
  private static volatile HttpFetcher instance = null;
  /**
   * All fetchString calls share this client, and its params also hold the proxy route that each
   * call sets.
   */
  private AbstractHttpClient client;
  private boolean debugEnabled;
  /**
   * This holds the application context, so the singleton does not keep an activity passed to
   * getInstance alive.
   */
  private Context context;
  private Map<String, String> headers;

  private HttpFetcher()
  {
  }

  private HttpFetcher(Context context)
  {
    HttpParams params = new BasicHttpParams();
    // Stale checking is off, so a pooled connection is reused without first probing whether the
    // server has closed it.
    params.setBooleanParameter("http.connection.stalecheck", false);
    HttpConnectionParams.setTcpNoDelay(params, true);
    // Times are in milliseconds: 20 s to connect, 60 s to wait for a free pooled connection and 20
    // s of read inactivity on a socket.
    HttpConnectionParams.setConnectionTimeout(params, 20000);
    ConnManagerParams.setTimeout(params, 60000L);
    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
    HttpConnectionParams.setSoTimeout(params, 20000);
    // Expect: 100-continue is off, so a request body is sent without waiting for an interim
    // response.
    HttpProtocolParams.setUseExpectContinue(params, false);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
    SSLSocketFactory sslSocketFactory = null;
    try
    {
      // A null key store means the default trust material is used. If construction fails, https is
      // never registered, and fetchString then returns null for https URLs.
      sslSocketFactory = new SSLSocketFactory((KeyStore)null);
    }
    catch (Exception e)
    {
    }
    if (sslSocketFactory != null)
      registry.register(new Scheme("https", 443, sslSocketFactory));
    PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(registry);
    // The pool allows at most 10 connections per route and 30 in total.
    connectionManager.setDefaultMaxPerRoute(10);
    connectionManager.setMaxTotal(30);
    this.client = new DefaultHttpClient(connectionManager, params);
    this.client.setRedirectStrategy(new DefaultRedirectStrategy()
    {
      // also treats 301 and 302 responses as redirects
      @Override
      public final boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext httpContext)
      {
        boolean redirected = false;
        try
        {
          // If the base check throws, the exception is swallowed and the result stays false, so
          // the status test below still decides the 301 and 302 cases.
          redirected = super.isRedirected(request, response, httpContext);
        }
        catch (Exception e)
        {
        }
        if (!redirected)
        {
          int status = response.getStatusLine().getStatusCode();
          if ((status == 301) || (status == 302))
            redirected = true;
        }
        return redirected;
      }
    });
    this.client.getParams().setParameter("http.useragent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
    // The client's params are the params built above, so the policy is set once for both.
    this.client.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
    if (!TextUtils.isEmpty(null))
      this.client.setCookieStore(new PersistentCookieStore(context));
    this.context = context.getApplicationContext();
    this.headers = new HashMap<String, String>();
    // Build.VERSION.SDK is the API level as a string, so Device becomes, for example,
    // <model>(Android,19).
    String sdk = Build.VERSION.SDK;
    String model = Build.MODEL;
    this.headers.put("Device", model + "(Android," + sdk + ")");
    String packageName = this.context.getPackageName();
    // App becomes the package name followed by the version code, for example com.example.app(42).
    int versionCode = com.calvinor.android.common.utils.AppInfo.getVersionCode(this.context);
    this.headers.put("App", packageName + "(" + versionCode + ")");
    this.headers.put("Lang", com.calvinor.android.common.utils.AppInfo.getLanguage(this.context));
  }

  public static HttpFetcher getInstance(Context context)
  {
    // The first check runs without the lock to keep the common path fast. The second check, inside
    // the lock, stops two threads that both saw null from each building a client. Only the first
    // call uses the context; later calls ignore it.
    if (instance == null)
    {
      synchronized (HttpFetcher.class)
      {
        if (instance == null)
          instance = new HttpFetcher(context);
      }
    }
    return instance;
  }

  /**
   * An interrupted thread turns into an IOException, which fetchString's catch turns into null.
   * The method never returns true.
   */
  private static boolean checkInterrupted()
    throws IOException
  {
    if (Thread.currentThread().isInterrupted())
      throw new IOException("cancelled");
    return false;
  }

  /**
   * Reads the whole entity into a string. The charset comes from the entity's "charset" parameter
   * if present, then defaultCharset, then ISO-8859-1. It returns "" when there is no stream.
   */
  private static String readEntity(HttpEntity entity, String defaultCharset)
    throws IOException, ParseException
  {
    if (entity == null)
      throw new IllegalArgumentException("HTTP entity may not be null");
    checkInterrupted();
    InputStream content = entity.getContent();
    if (content == null)
      return "";
    // The length sizes an int buffer, so values above Integer.MAX_VALUE are rejected. A negative
    // value falls back to an initial 4096 chars.
    if (entity.getContentLength() > Integer.MAX_VALUE)
      throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
    // For example, a Content-Length of 5000 sizes the buffer at 5000 chars, and an unknown length
    // of -1 gives 4096.
    int capacity = (int)entity.getContentLength();
    if (capacity < 0)
      capacity = 4096;
    if (entity == null)
      throw new IllegalArgumentException("HTTP entity may not be null");
    String charset = null;
    if (entity.getContentType() != null)
    {
      // Only the first Content-Type element is read; for example "text/html; charset=UTF-8" yields
      // UTF-8.
      HeaderElement[] elements = entity.getContentType().getElements();
      if (elements.length > 0)
      {
        NameValuePair charsetParameter = elements[0].getParameterByName("charset");
        if (charsetParameter != null)
          charset = charsetParameter.getValue();
      }
    }
    if (charset == null)
      charset = defaultCharset;
    if (charset == null)
      charset = "ISO-8859-1";
    // If the charset name is not supported, this constructor throws UnsupportedEncodingException,
    // and fetchString reports that as null.
    InputStreamReader reader = new InputStreamReader(content, charset);
    CharArrayBuffer buffer = new CharArrayBuffer(capacity);
    long length = entity.getContentLength();
    try
    {
      // Reading goes 1024 chars at a time, with an interrupt check before each read, so a
      // cancelled thread stops between chunks instead of after the whole body.
      char[] chunk = new char[1024];
      while (true)
      {
        checkInterrupted();
        int count = reader.read(chunk);
        if (count == -1)
          break;
        buffer.append(chunk, 0, count);
      }
    }
    catch (EOFException e)
    {
      // an early end of stream is only tolerated when the length is unknown
      if (length >= 0L)
        throw e;
    }
    finally
    {
      // Closing the reader also closes the entity's content stream.
      reader.close();
    }
    return buffer.toString();
  }

  /**
   * Returns the body only for status 200. Any other status, a missing entity or any exception,
   * including cancellation by interrupt, gives null. defaultCharset is the fallback charset.
   */
  public final String fetchString(String url, String defaultCharset)
  {
    // other connections than WiFi go through the system proxy if set
    NetworkInfo networkInfo;
    // When there is no active network, the connection is not counted as WiFi and the proxy branch
    // runs.
    boolean wifi = (this.context != null) && ((networkInfo = ((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    if (!wifi)
    {
      String proxyHost = Proxy.getHost(this.context);
      int proxyPort = Proxy.getPort(this.context);
      // The port test rejects the negative port that Android's Proxy reports when no system proxy
      // is set.
      if ((proxyHost != null) && (proxyPort >= 0))
      {
        HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        this.client.getParams().setParameter("http.route.default-proxy", proxy);
      }
      else
      {
        // The route must be cleared on every call because it lives on the shared client's params.
        // Otherwise a proxy from an earlier call would stay in use.
        this.client.getParams().setParameter("http.route.default-proxy", null);
      }
    }
    else
    {
      this.client.getParams().setParameter("http.route.default-proxy", null);
    }
    HttpGet request = null;
    HttpEntity entity;
    String body;
    try
    {
      request = new HttpGet(url);
      // A newly built HttpGet carries no User-Agent header, so this sets the same string as the
      // client default directly on the request.
      Header userAgent = request.getFirstHeader("User-Agent");
      if ((userAgent == null) || (TextUtils.isEmpty(userAgent.getValue())))
        request.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
      // execute follows redirects under the strategy set in the constructor, so the status checked
      // here belongs to the final response.
      HttpResponse response = this.client.execute(request);
      checkInterrupted();
      if (response.getStatusLine().getStatusCode() != 200)
      {
        // Aborting releases the connection without reading the body of a non-200 response.
        request.abort();
        if (this.debugEnabled)
        {
          new StringBuilder(String.valueOf(response.getStatusLine().getStatusCode())).append(" get : ").append(url).toString();
          return null;
        }
        return null;
      }
      entity = response.getEntity();
      if (entity == null)
        return null;
      body = readEntity(entity, defaultCharset);
      if (entity == null)
        return body;
    }
    catch (Exception e)
    {
      // Aborting releases the pooled connection after any failure. This covers timeouts, an
      // unregistered scheme, a charset error and the cancellation IOException.
      if (request != null)
        request.abort();
      return null;
    }
    try
    {
      // Any error here is ignored because the body is already read.
      EntityUtils.consume(entity);
    }
    catch (Exception e)
    {
    }
    // The body is returned even if consuming the entity failed above.
    return body;
  }
}
