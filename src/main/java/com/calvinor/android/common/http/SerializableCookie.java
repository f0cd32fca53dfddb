package com.calvinor.android.common.http;

import com.calvinor.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holder for a cookie. The cookie sits in transient fields, so writeObject and
 * readObject carry its values by hand, and a read-back copy is rebuilt as a BasicClientCookie.
 */
public class SerializableCookie
  implements Serializable
{
  private static final long serialVersionUID = 6374381828722046732L;
  private transient BasicClientCookie clientCookie;
  private final transient com.calvinor.android.httpclient.cookie.b wrappedCookie;

  public SerializableCookie(com.calvinor.android.httpclient.cookie.b paramb)
  {
    this.wrappedCookie = paramb;
  }

  /**
   * After deserialization the final transient wrappedCookie is null, because no constructor runs,
   * so the rebuilt clientCookie is returned instead.
   */
  public final com.calvinor.android.httpclient.cookie.b getCookie()
  {
    com.calvinor.android.httpclient.cookie.b localb = this.wrappedCookie;
    if (this.clientCookie != null)
      localb = this.clientCookie;
    return localb;
  }

  /**
   * The write order here must match readObject exactly: six objects, then an int, then a boolean.
   * It reads from wrappedCookie, so it needs an instance built with a cookie.
   */
  private void writeObject(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    paramObjectOutputStream.writeObject(this.wrappedCookie.a());
    paramObjectOutputStream.writeObject(this.wrappedCookie.b());
    paramObjectOutputStream.writeObject(this.wrappedCookie.c());
    paramObjectOutputStream.writeObject(this.wrappedCookie.e());
    paramObjectOutputStream.writeObject(this.wrappedCookie.d());
    paramObjectOutputStream.writeObject(this.wrappedCookie.f());
    paramObjectOutputStream.writeInt(this.wrappedCookie.i());
    paramObjectOutputStream.writeBoolean(this.wrappedCookie.h());
  }

  /**
   * Reads values back in the order writeObject wrote them. A stream with another layout fails on
   * the casts.
   */
  private void readObject(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException
  {
    String str1 = (String)paramObjectInputStream.readObject();
    String str2 = (String)paramObjectInputStream.readObject();
    this.clientCookie = new BasicClientCookie(str1, str2);
    this.clientCookie.c((String)paramObjectInputStream.readObject());
    this.clientCookie.d((String)paramObjectInputStream.readObject());
    this.clientCookie.b((Date)paramObjectInputStream.readObject());
    this.clientCookie.e((String)paramObjectInputStream.readObject());
    this.clientCookie.a(paramObjectInputStream.readInt());
    this.clientCookie.a(paramObjectInputStream.readBoolean());
  }
}
