package com.calvinor.android.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvinor.android.httpclient.client.f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cookie store backed by SharedPreferences. "ids" holds the map keys joined by "~", and each
 * cookie sits under "cookie_" + key as uppercase hex of its Java serialization.
 */
public final class PersistentCookieStore
  implements f
{
  private final ConcurrentHashMap<String, com.calvinor.android.httpclient.cookie.b> cookies;
  private final SharedPreferences prefs;

  /**
   * Example: values "p", "q", "r" give "p|q|r". Cookies that share all three values replace each
   * other.
   */
  private static String cookieKey(com.calvinor.android.httpclient.cookie.b paramb)
  {
    String str1 = paramb.e();
    String str2 = paramb.f();
    String str3 = paramb.a();
    return str1 + "|" + str2 + "|" + str3;
  }

  public PersistentCookieStore(Context paramContext)
  {
    this.prefs = paramContext.getSharedPreferences("CookiePrefsFile_" + null, 0);
    this.cookies = new ConcurrentHashMap();
    String str1 = this.prefs.getString("ids", null);
    if (str1 != null)
    {
      // Splitting on "~" assumes no key contains "~".
      String[] arrayOfString = TextUtils.split(str1, "~");
      int i = arrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        String str2 = arrayOfString[j];
        String str3 = this.prefs.getString("cookie_" + str2, null);
        if (str3 != null)
        {
          com.calvinor.android.httpclient.cookie.b localb = decodeCookie(str3);
          if (localb != null)
            this.cookies.put(str2, localb);
        }
      }
      // Expired cookies are dropped right after loading, and the pruned id list is written back.
      removeExpired(new Date());
    }
  }

  /**
   * Rewrites the whole id list on every add. A cookie whose key already exists replaces the old
   * one in memory and in preferences.
   */
  @Override
  public final void a(com.calvinor.android.httpclient.cookie.b paramb)
  {
    String str = cookieKey(paramb);
    this.cookies.put(str, paramb);
    SharedPreferences.Editor localEditor = this.prefs.edit();
    localEditor.putString("ids", TextUtils.join("~", this.cookies.keySet()));
    localEditor.putString("cookie_" + str, encodeCookie(new SerializableCookie(paramb)));
    localEditor.commit();
  }

  private boolean removeExpired(Date paramDate)
  {
    SharedPreferences.Editor localEditor = this.prefs.edit();
    boolean bool1 = false;
    // Removing while iterating is allowed because ConcurrentHashMap iterators never throw
    // ConcurrentModificationException.
    for (Map.Entry<String, com.calvinor.android.httpclient.cookie.b> localEntry : this.cookies.entrySet())
    {
      com.calvinor.android.httpclient.cookie.b localb = localEntry.getValue();
      if (localb.a(paramDate))
      {
        String str = cookieKey(localb);
        this.cookies.remove(str);
        localEditor.remove("cookie_" + str);
        bool1 = true;
      }
    }
    if (bool1)
      localEditor.putString("ids", TextUtils.join("~", this.cookies.keySet()));
    localEditor.commit();
    return bool1;
  }

  @Override
  public final List<com.calvinor.android.httpclient.cookie.b> a()
  {
    // Returns a snapshot copy, so callers cannot change the stored map.
    return new ArrayList(this.cookies.values());
  }

  /**
   * Returns null when serialization fails.
   */
  private static String encodeCookie(SerializableCookie paramSerializableCookie)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    try
    {
      new ObjectOutputStream(localByteArrayOutputStream).writeObject(paramSerializableCookie);
      String str = toHex(localByteArrayOutputStream.toByteArray());
      return str;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  /**
   * Expects even-length hex as produced by toHex, two characters per byte: "0A" becomes 10.
   * Returns null when deserialization fails.
   */
  private static com.calvinor.android.httpclient.cookie.b decodeCookie(String paramString)
  {
    int i = paramString.length();
    byte[] arrayOfByte = new byte[i / 2];
    for (int j = 0; j < i; j += 2)
      arrayOfByte[(j / 2)] = ((byte)((Character.digit(paramString.charAt(j), 16) << 4) + Character.digit(paramString.charAt(j + 1), 16)));
    com.calvinor.android.httpclient.cookie.b localb;
    try
    {
      localb = ((SerializableCookie)new ObjectInputStream(new ByteArrayInputStream(arrayOfByte)).readObject()).getCookie();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localb = null;
    }
    return localb;
  }

  private static String toHex(byte[] paramArrayOfByte)
  {
    StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
    int i = paramArrayOfByte.length;
    for (int j = 0; j < i; j++)
    {
      // Masking maps the byte to 0..255, and values below 16 get a leading zero so each byte takes
      // exactly two chars: -1 gives "FF", 5 gives "05".
      int k = paramArrayOfByte[j] & 0xFF;
      if (k < 16)
        localStringBuffer.append('0');
      localStringBuffer.append(Integer.toHexString(k));
    }
    return localStringBuffer.toString().toUpperCase();
  }
}
