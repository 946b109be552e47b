/*
 * Stores response headers in a map from exact-case name to one value, with the status line kept
 * under the key "status". setHeader replaces any earlier value for the same name, and the getters
 * return null for absent names.
 */
package com.net.test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpResponseHeaders
{
  private Map<String, String> headers = new HashMap();

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // Status is printed first even when absent, appearing as "null"; the other headers follow in
    // HashMap order, not insertion order.
    sb.append("status: "+(String)this.headers.get("status") + "\n");
    Iterator iterator = this.headers.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      if (key.equals("status"))
      {
        continue;
      }
      String value = (String)this.headers.get(key);
      sb.append(key + ": " + value + "\n");
    }
    return sb.toString();
  }

  public String getContentEncoding() {
    return getHeader("Content-Encoding");
  }

  public String getContentLength() {
    return getHeader("Content-Length");
  }

  public String getContentType() {
    return getHeader("Content-Type");
  }

  public String getHeader(String name)
  {
    return ((String)this.headers.get(name));
  }

  public String getLocation() {
    return getHeader("Location");
  }

  public String getStatus() {
    return ((String)this.headers.get("status"));
  }

  public String getTransferEncoding() {
    return getHeader("Transfer-Encoding");
  }

  public void setContentLength(String contentLength) {
    setHeader("Content-Length", contentLength);
  }

  public void setHeader(String name, String value) {
    this.headers.put(name, value);
  }
}
