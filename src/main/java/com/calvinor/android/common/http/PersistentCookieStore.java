/*
 * Keeps cookies in a concurrent map keyed by domain|path|name and mirrors them into private
 * SharedPreferences. Each cookie is stored under "cookie_" plus its key, as the hex string of its
 * serialized SerializableCookie. The "ids" entry lists every key joined by "~". The constructor
 * reloads each listed cookie that still decodes and then drops the expired ones. addCookie,
 * clearExpired and clear write their changes back with commit.
 */
package com.calvinor.android.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class PersistentCookieStore
  implements CookieStore
{
  private final ConcurrentHashMap<String, Cookie> cookies;
  private final SharedPreferences prefs;

  /**
   * Cookies with the same domain, path and name get the same key, so a new cookie replaces the old
   * one. For example, example.com, / and sid give "example.com|/|sid". A null part appears as
   * "null".
   */
  private static String cookieKey(Cookie cookie)
  {
    String domain = cookie.getDomain();
    String path = cookie.getPath();
    String name = cookie.getName();
    return domain + "|" + path + "|" + name;
  }

  public PersistentCookieStore(Context context)
  {
    this.prefs = context.getSharedPreferences("CookiePrefsFile_" + null, Context.MODE_PRIVATE);
    this.cookies = new ConcurrentHashMap<String, Cookie>();
    // With no "ids" entry, nothing is loaded and clearExpired does not run.
    String ids = this.prefs.getString("ids", null);
    if (ids != null)
    {
      String[] keys = TextUtils.split(ids, "~");
      int count = keys.length;
      for (int i = 0; i < count; i++)
      {
        String key = keys[i];
        String encoded = this.prefs.getString("cookie_" + key, null);
        // A listed key with no stored value, or with a value that fails to decode, is skipped.
        if (encoded != null)
        {
          Cookie cookie = decodeCookie(encoded);
          if (cookie != null)
            this.cookies.put(key, cookie);
        }
      }
      clearExpired(new Date());
    }
  }

  @Override
  public final void addCookie(Cookie cookie)
  {
    String key = cookieKey(cookie);
    this.cookies.put(key, cookie);
    SharedPreferences.Editor editor = this.prefs.edit();
    // The whole key list is rewritten on every add so that "ids" matches the map after either a
    // replacement or a new key.
    editor.putString("ids", TextUtils.join("~", this.cookies.keySet()));
    // If encoding fails, the value is null, which SharedPreferences treats as a removal. The
    // cookie then lives only in memory and is skipped on the next load.
    editor.putString("cookie_" + key, encodeCookie(new SerializableCookie(cookie)));
    editor.commit();
  }

  @Override
  public final boolean clearExpired(Date date)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    boolean removed = false;
    // Removing entries while iterating a ConcurrentHashMap does not throw.
    for (Map.Entry<String, Cookie> entry : this.cookies.entrySet())
    {
      Cookie cookie = entry.getValue();
      if (cookie.isExpired(date))
      {
        String key = cookieKey(cookie);
        this.cookies.remove(key);
        editor.remove("cookie_" + key);
        removed = true;
      }
    }
    if (removed)
      editor.putString("ids", TextUtils.join("~", this.cookies.keySet()));
    editor.commit();
    return removed;
  }

  @Override
  public final void clear()
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    for (String key : this.cookies.keySet())
      editor.remove("cookie_" + key);
    // The preferences are edited before the map is cleared, so the loop still sees every key it
    // must remove.
    editor.remove("ids");
    editor.commit();
    this.cookies.clear();
  }

  @Override
  public final List<Cookie> getCookies()
  {
    // Returns a copy, so changing the list does not change the store.
    return new ArrayList<Cookie>(this.cookies.values());
  }

  private static String encodeCookie(SerializableCookie cookie)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try
    {
      new ObjectOutputStream(bytes).writeObject(cookie);
      // Any write failure falls through to the null return below.
      return toHex(bytes.toByteArray());
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static Cookie decodeCookie(String hex)
  {
    int length = hex.length();
    byte[] bytes = new byte[length / 2];
    for (int i = 0; i < length; i += 2)
      bytes[(i / 2)] = ((byte)((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16)));
    Cookie cookie;
    try
    {
      // A read or cast failure prints the stack trace and yields null, which the constructor
      // skips.
      cookie = ((SerializableCookie)new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject()).getCookie();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      cookie = null;
    }
    return cookie;
  }

  private static String toHex(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer(2 * bytes.length);
    int length = bytes.length;
    for (int i = 0; i < length; i++)
    {
      // Masking gives a value from 0 to 255, and padding values below 16 keeps two digits per
      // byte. For example, 10 becomes "0a", then "0A" after upper-casing.
      int value = bytes[i] & 0xFF;
      if (value < 16)
        buffer.append('0');
      buffer.append(Integer.toHexString(value));
    }
    return buffer.toString().toUpperCase();
  }
}
