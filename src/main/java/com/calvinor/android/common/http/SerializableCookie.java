/*
 * Lets a Cookie go through Java serialization by writing its fields by hand. Both fields are
 * transient. writeObject stores the wrapped cookie's name, value, comment, domain, expiry, path,
 * version and secure flag, and readObject rebuilds them into a BasicClientCookie. getCookie
 * returns that rebuilt cookie after deserialization and the wrapped one otherwise.
 */
package com.calvinor.android.common.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie
  implements Serializable
{
  /**
   * The fixed value keeps streams that were written earlier readable by this class.
   */
  private static final long serialVersionUID = 6374381828722046732L;
  private transient BasicClientCookie clientCookie;
  /**
   * After deserialization this field is null because the constructor does not run; only
   * clientCookie holds data then.
   */
  private final transient Cookie wrappedCookie;

  public SerializableCookie(Cookie cookie)
  {
    this.wrappedCookie = cookie;
  }

  public final Cookie getCookie()
  {
    Cookie cookie = this.wrappedCookie;
    if (this.clientCookie != null)
      cookie = this.clientCookie;
    return cookie;
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The order of these writes is the stored format, so readObject must read the same fields,
    // with the same types, in the same order.
    out.writeObject(this.wrappedCookie.getName());
    out.writeObject(this.wrappedCookie.getValue());
    out.writeObject(this.wrappedCookie.getComment());
    out.writeObject(this.wrappedCookie.getDomain());
    out.writeObject(this.wrappedCookie.getExpiryDate());
    out.writeObject(this.wrappedCookie.getPath());
    out.writeInt(this.wrappedCookie.getVersion());
    out.writeBoolean(this.wrappedCookie.isSecure());
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    String name = (String)in.readObject();
    String value = (String)in.readObject();
    // BasicClientCookie takes the name and value in its constructor; the other fields are set
    // afterwards in stream order.
    this.clientCookie = new BasicClientCookie(name, value);
    this.clientCookie.setComment((String)in.readObject());
    this.clientCookie.setDomain((String)in.readObject());
    this.clientCookie.setExpiryDate((Date)in.readObject());
    this.clientCookie.setPath((String)in.readObject());
    this.clientCookie.setVersion(in.readInt());
    this.clientCookie.setSecure(in.readBoolean());
  }
}
