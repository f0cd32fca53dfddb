package com.calvinor.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.calvinor.android.httpclient.HttpHost;
import com.calvinor.android.httpclient.HttpVersion;
import com.calvinor.android.httpclient.ParseException;
import com.calvinor.android.httpclient.conn.b.g;
import com.calvinor.android.httpclient.d_2;
import com.calvinor.android.httpclient.e_2;
import com.calvinor.android.httpclient.impl.client.i;
import com.calvinor.android.httpclient.impl.conn.k;
import com.calvinor.android.httpclient.j;
import com.calvinor.android.httpclient.n;
import com.calvinor.android.httpclient.p;
import com.calvinor.android.httpclient.params.BasicHttpParams;
import com.calvinor.android.httpclient.params.c;
import com.calvinor.android.httpclient.params.d;
import com.calvinor.android.httpclient.s;
import com.calvinor.android.httpclient.util.CharArrayBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide HTTP client with one shared connection pool and a fixed set of identity headers.
 * Obtain it only through getInstance.
 */
public class HttpFetcher
{
  private static volatile HttpFetcher instance = null;
  private i client;
  private boolean debugEnabled;
  private Context context;
  private Map<String, String> headers;

  private HttpFetcher()
  {
  }

  /**
   * Runs once per process, and every later fetch shares the client and pool built here.
   */
  private HttpFetcher(Context paramContext)
  {
    c localc = new BasicHttpParams();
    localc.b("http.connection.stalecheck", false);
    com.calvinor.android.httpclient.params.b.f(localc);
    com.calvinor.android.httpclient.params.b.a(localc, 20000);
    com.calvinor.android.httpclient.conn.a.a.a(localc);
    com.calvinor.android.httpclient.conn.a.a.a(localc, new com.calvinor.android.httpclient.conn.a.c(10));
    com.calvinor.android.httpclient.params.b.c(localc);
    com.calvinor.android.httpclient.params.b.d(localc);
    d.a(localc, HttpVersion.c);
    g localg = new g();
    localg.a(new com.calvinor.android.httpclient.conn.b.d("http", 80, new com.calvinor.android.httpclient.conn.b.c()));
    // If the socket factory cannot be built, the exception is dropped and only the "http" scheme
    // on port 80 gets registered.
    com.calvinor.android.httpclient.conn.ssl.d locald = null;
    try
    {
      com.calvinor.android.httpclient.conn.ssl.d locald2 = new com.calvinor.android.httpclient.conn.ssl.d((KeyStore)null);
      locald = locald2;
    }
    catch (Exception localException)
    {
    }
    if (locald != null)
      localg.a(new com.calvinor.android.httpclient.conn.b.d("https", 443, locald));
    k localk = new k(localg);
    // both pool limits are written under the pool's own lock
    com.calvinor.android.httpclient.e.a localPool1 = localk.b;
    localPool1.b.lock();
    try
    {
      localPool1.g = 10;
    }
    finally
    {
      localPool1.b.unlock();
    }
    com.calvinor.android.httpclient.e.a localPool2 = localk.b;
    localPool2.b.lock();
    try
    {
      localPool2.h = 30;
    }
    finally
    {
      localPool2.b.unlock();
    }
    this.client = new com.calvinor.android.httpclient.impl.client.g(localk, localc);
    this.client.a(new com.calvinor.android.httpclient.impl.client.k()
    {
      // also treats 301 and 302 responses as redirects
      @Override
      public final boolean a(n paramAnonymousn, p paramAnonymousp, com.calvinor.android.httpclient.f.d paramAnonymousd)
      {
        boolean bool = false;
        try
        {
          bool = super.a(paramAnonymousn, paramAnonymousp, paramAnonymousd);
        }
        catch (Exception localException)
        {
        }
        if (!bool)
        {
          int i = paramAnonymousp.a().b();
          if ((i == 301) || (i == 302))
            bool = true;
        }
        return bool;
      }
    });
    // The same user agent string is also added in fetchString to requests that carry none.
    this.client.a().a("http.useragent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
    this.client.a().a("http.protocol.cookie-policy", "compatibility");
    localc.a("http.protocol.cookie-policy", "compatibility");
    if (!TextUtils.isEmpty(null))
      this.client.a(new PersistentCookieStore(paramContext));
    // Keeps the application context rather than the caller's, because this singleton outlives any
    // Activity passed in.
    this.context = paramContext.getApplicationContext();
    this.headers = new HashMap();
    String str1 = Build.VERSION.SDK;
    String str2 = Build.MODEL;
    // Example: model "X1" on SDK "19" gives "X1(Android,19)".
    this.headers.put("Device", str2 + "(Android," + str1 + ")");
    String str3 = this.context.getPackageName();
    int i = com.calvinor.android.common.utils.AppInfo.getVersionCode(this.context);
    // Example: package "com.example.app" at version code 42 gives "com.example.app(42)".
    this.headers.put("App", str3 + "(" + i + ")");
    this.headers.put("Lang", com.calvinor.android.common.utils.AppInfo.getLanguage(this.context));
  }

  /**
   * Double-checked locking depends on instance being volatile. Only the first caller's context is
   * used, and later arguments are ignored.
   */
  public static HttpFetcher getInstance(Context paramContext)
  {
    if (instance == null)
    {
      synchronized (HttpFetcher.class)
      {
        if (instance == null)
          instance = new HttpFetcher(paramContext);
      }
    }
    return instance;
  }

  /**
   * Turns a thread interrupt into IOException("cancelled") so a cancelled fetch unwinds through
   * the normal I/O error path. The interrupt flag stays set, and the method only ever returns
   * false.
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
   * if present, then paramString, then ISO-8859-1. It returns "" when there is no stream.
   */
  private static String readEntity(j paramj, String paramString)
    throws IOException, ParseException
  {
    if (paramj == null)
      throw new IllegalArgumentException("HTTP entity may not be null");
    checkInterrupted();
    InputStream localInputStream = paramj.f();
    if (localInputStream == null)
      return "";
    // c() sizes an int buffer, so values above Integer.MAX_VALUE are rejected. A negative value
    // falls back to an initial 4096 chars.
    if (paramj.c() > 2147483647L)
      throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
    int i = (int)paramj.c();
    if (i < 0)
      i = 4096;
    if (paramj == null)
      throw new IllegalArgumentException("HTTP entity may not be null");
    String str = null;
    if (paramj.d() != null)
    {
      e_2[] arrayOfe_2 = paramj.d().e();
      if (arrayOfe_2.length > 0)
      {
        s locals = arrayOfe_2[0].a("charset");
        if (locals != null)
          str = locals.b();
      }
    }
    if (str == null)
      str = paramString;
    if (str == null)
      str = "ISO-8859-1";
    InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream, str);
    CharArrayBuffer localCharArrayBuffer = new CharArrayBuffer(i);
    long l = paramj.c();
    try
    {
      char[] arrayOfChar = new char[1024];
      while (true)
      {
        // Checked before each 1024-char read, so an interrupt stops a long download between
        // chunks.
        checkInterrupted();
        int j = localInputStreamReader.read(arrayOfChar);
        if (j == -1)
          break;
        localCharArrayBuffer.a(arrayOfChar, 0, j);
      }
    }
    catch (EOFException localEOFException)
    {
      // an early end of stream is only tolerated when the length is unknown
      if (l >= 0L)
        throw localEOFException;
    }
    finally
    {
      // Closing the reader also closes the underlying entity stream.
      localInputStreamReader.close();
    }
    return localCharArrayBuffer.toString();
  }

  /**
   * Returns the body only for status 200. Any other status, a missing entity or any exception,
   * including cancellation by interrupt, gives null. paramString2 is the fallback charset.
   */
  public final String fetchString(String paramString1, String paramString2)
  {
    // type 1 is a WiFi connection; other connections go through the system proxy if set
    NetworkInfo localNetworkInfo;
    int i;
    if ((this.context != null) && ((localNetworkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo()) != null) && (localNetworkInfo.getType() == 1))
      i = 1;
    else
      i = 0;
    // The proxy param is set on every call because the client is shared. Otherwise a proxy chosen
    // on a mobile network would stay in use after moving to WiFi. Android reports -1 as the port
    // when no proxy is configured.
    if (i == 0)
    {
      String str = Proxy.getHost(this.context);
      int j = Proxy.getPort(this.context);
      if ((str != null) && (j >= 0))
      {
        HttpHost localHttpHost = new HttpHost(str, j);
        String str3 = "With proxy : " + localHttpHost.d();
        this.client.a().a("http.route.default-proxy", localHttpHost);
      }
      else
      {
        this.client.a().a("http.route.default-proxy", null);
      }
    }
    else
    {
      this.client.a().a("http.route.default-proxy", null);
    }
    com.calvinor.android.httpclient.client.b.d locald = null;
    j localj;
    String str2;
    try
    {
      locald = new com.calvinor.android.httpclient.client.b.d(paramString1);
      d_2 localHeader = locald.c("User-Agent");
      // Adds the default user agent only when the request has none or an empty one.
      if ((localHeader == null) || (TextUtils.isEmpty(localHeader.d())))
        locald.b("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
      p localp = this.client.a(locald);
      checkInterrupted();
      if (localp.a().b() != 200)
      {
        locald.i();
        if (this.debugEnabled)
        {
          new StringBuilder(String.valueOf(localp.a().b())).append(" get : ").append(paramString1).toString();
          return null;
        }
        return null;
      }
      localj = localp.b();
      if (localj == null)
        return null;
      str2 = readEntity(localj, paramString2);
      if (localj == null)
        return str2;
    }
    catch (Exception localException1)
    {
      if (this.debugEnabled)
      {
        String str4 = "get : " + paramString1;
      }
      if (locald != null)
        locald.i();
      return null;
    }
    try
    {
      // Any error here is ignored because the body is already read into str2.
      com.calvinor.android.httpclient.util.b.a(localj);
    }
    catch (Exception localException2)
    {
    }
    return str2;
  }
}
