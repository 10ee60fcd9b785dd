/*
 * Holds three replaceable I/O hooks: how URL connections are opened, how sockets are bound, and
 * which extra HTTP headers are added. Each hook has its own lock, so using or replacing one does
 * not wait on the others. The defaults call url.openConnection, bind nothing, and add no headers.
 */
package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * This allows setting SocketBinder.
 */
public final class RawConnectionExposure {

  private final Object connectionProviderLock = new Object();
  private URLConnectionProvider connectionProvider = new DefaultURLConnectionProvider();


  private final Object binderLock = new Object();
  private SocketBinder socketBinder = new DefaultSocketBinder();

  private final Object headerLock = new Object();
  private HttpHeaderProvider headerProvider = new DefaultHttpHeaderProvider();

  URLConnection openConnection(URL url) throws IOException {

    synchronized (connectionProviderLock) {
      return connectionProvider.openConnection(url);
    }
  }

  /**
   * The provider's map is read under the lock and merged outside it. A key that HttpHeaders
   * rejects throws IllegalArgumentException, and entries merged before it are kept. An existing
   * list is appended to, so it must be mutable; a new key stores the provider's own list object.
   * For example, {"A":["x"]} merged with {"A":["y"],"B":["z"]} gives A=[x, y] and B=[z] when both
   * keys are allowed.
   */
  void addCustomHeaders(Map<String, List<String>> headers) {
    Map<String, List<String>> customHeaders;
    synchronized (headerLock) {
      customHeaders = headerProvider.getHeaders();
    }
    if (customHeaders != null) {
      for (Map.Entry<String, List<String>> entry : customHeaders.entrySet()) {
        String headerKey = entry.getKey();
        if (!HttpHeaders.isAllowedHeader(headerKey)) {
          throw new IllegalArgumentException(headerKey + " is unacceptable custom header.");
        }
        List<String> header = headers.get(headerKey);
        if (header == null) {
          headers.put(headerKey, entry.getValue());
        } else {
          header.addAll(entry.getValue());
        }
      }
    }
  }


  /**
   * The lock is held during bind, so setSocketBinder waits until an ongoing bind returns.
   */
  void bindSocket(Socket socket, SocketAddress endPoint) throws IOException {
    synchronized (binderLock) {
      socketBinder.bind(socket, endPoint);
    }
  }

  /**
   * Rejecting null keeps socketBinder non-null for bindSocket.
   */
  public void setSocketBinder(SocketBinder binder) {
    if (binder == null) {
      throw new IllegalArgumentException("SocketBinder MUST NOT BE NULL.");
    }
    synchronized (binderLock) {
      socketBinder = binder;
    }
  }


  public void setConnectionProvider(URLConnectionProvider provider) {
    if (provider == null) {
      throw new IllegalArgumentException("URLConnectionProvider MUST NOT BE NULL.");
    }
    synchronized (connectionProviderLock) {
      connectionProvider = provider;
    }
  }


  private static class DefaultHttpHeaderProvider implements HttpHeaderProvider {
    @Override
    public Map<String, List<String>> getHeaders() {
      // A null return is treated by addCustomHeaders as no custom headers.
      return null;
    }
  }

  private static class DefaultSocketBinder implements SocketBinder {
    @Override
    public void bind(Socket socket, SocketAddress endpoint) {
    }
  }

  private static class DefaultURLConnectionProvider implements URLConnectionProvider {
    @Override
    public URLConnection openConnection(URL url) throws IOException {
      return url.openConnection();
    }
  }

}
