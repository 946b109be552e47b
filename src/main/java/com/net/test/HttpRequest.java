/*
 * Splits a URL string into scheme, host, port, path and a short file name, and also carries data
 * that other code sets: a body, a charset name, an IP string, response headers and a per-host
 * address map. The URL constructor parses the port from the full string first. It then strips the
 * scheme prefix and separates host from path, and extractHost trims any ":port" from the host and
 * records that a port was present. buildUrl rebuilds a URL from these parts.
 */
package com.net.test;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest
{
  private byte[] body;
  private String ip;
  private String path = "/";
  private int port = 80;
  private String scheme = "http";
  private String host;
  private String charset = "UTF-8";
  /**
   * Set only by extractHost, and only when the host text contains a colon; buildUrl adds ":port"
   * only when this is true.
   */
  private boolean hasPort = false;
  private String fileName;
  private HttpResponseHeaders response;
  /**
   * Host-to-address entries filled by putAddress; getAddress returns null for a host that was
   * never put.
   */
  private Map<String, InetAddress> addresses = new HashMap();

  public HttpRequest()
  {
  }

  private int parsePort(String url)
  {
    int start = url.indexOf(":", 7);
    int end;
    String portStr = null;
    if (start > 0)
    {
      end = url.indexOf("/", start);
      if ((end < 0) && (url.indexOf("/", 8) < 0))
        end = url.length();
      if (end > 0)
      {
        portStr = url.substring(start + 1, end);
      }
    }
    try
    {
      if ((portStr != null) && (portStr.length() > 0))
      {
        return Integer.parseInt(portStr);
      }
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }
    if (url.startsWith("http://"))
    {
      return 80;
    }
    if (url.startsWith("https://"))
    {
      return 443;
    }

    return 80;
  }

  public String buildUrl()
  {
    if (this.hasPort)
    {
      return this.scheme.toLowerCase() + "://" + this.host + ":" + this.port + this.path;
    }

    return this.scheme.toLowerCase() + "://" + this.host + this.path;
  }

  public String extractHost(String host)
  {
    String rs = null;
    if (host.contains(":"))
    {
      this.hasPort = true;
      rs = host.substring(0, host.indexOf(":"));
    }
    return rs;
  }

  public HttpRequest(String url)
  {
    this.port = parsePort(url);

    if (url.startsWith("http://"))
    {
      this.scheme = "http";
      url = url.substring(url.indexOf("http://") + 7);
    }
    else if (url.startsWith("https://"))
    {
      this.scheme = "https";
      url = url.substring(url.indexOf("https://") + 8);
    }

    int pos = url.indexOf("/");
    if (pos != -1)
    {
      this.host = url.substring(0, pos);
      String tmp = extractHost(this.host);
      if (tmp != null)
        this.host = tmp;
      this.path = url.substring(pos);

      pos = this.path.lastIndexOf("/");
      this.fileName = this.path.substring(pos + 1);
      // fileName is the text after the last slash, cut to its last 25 characters, so a
      // 30-character name loses its first 5; a path ending in "/" gives an empty name.
      if (this.fileName.length() <= 25)
        return;
      this.fileName = this.fileName.substring(this.fileName.length() - 25);
    }
    else
    {
      // With no slash, path stays "/" and fileName is the whole remainder, including any ":port".
      String tmp = extractHost(url);
      this.host = (tmp != null) ? tmp : url;
      this.fileName = url;
    }
  }

  public byte[] getBody()
  {
    return this.body;
  }

  public String getCharset()
  {
    return this.charset;
  }

  public String getBodyString()
  {
    return new String(this.body);
  }

  public InetAddress getAddress(String host)
  {
    return ((InetAddress)this.addresses.get(host));
  }

  public String getFileName() {
    return this.fileName;
  }

  public HttpResponseHeaders getResponse() {
    return this.response;
  }

  public String getIp() {
    return this.ip;
  }

  public String getPath() {
    return this.path;
  }

  public int getPort() {
    return this.port;
  }

  public String getScheme() {
    return this.scheme;
  }

  public String getHost() {
    return this.host;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public void putAddress(String host, InetAddress addr) {
    this.addresses.put(host, addr);
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setResponse(HttpResponseHeaders response) {
    this.response = response;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public void setHost(String host) {
    this.host = host;
  }
}
