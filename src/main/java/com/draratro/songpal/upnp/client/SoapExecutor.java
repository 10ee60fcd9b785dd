/*
 * Sends one UPnP SOAP action request over an HttpURLConnection and hands the reply to a
 * SoapResponseParser. execute opens the connection, sets the timeouts and the SOAP and AV headers,
 * and lets the SoapRequestEntity write the envelope. It then parses either the normal body or the
 * error body. executeWithRetry logs each request and response and repeats execute only on a plain
 * IOException.
 */
package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

class SoapExecutor {
  private static final String tag = SoapExecutor.class.getSimpleName();

  /**
   * Turns MalformedURLException into an unchecked IllegalArgumentException, so a bad URL is never
   * caught by executeWithRetry's IOException handler and is not retried.
   */
  private static URL toUrl(String url) {
    try {
      return new URL(url);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Wrong url: " + url);
    }
  }

  static SoapResponse execute(String url,
                              int connectTimeout,
                              int readTimeout,
                              SoapRequestEntity entity,
                              SoapResponseParser parser)
      throws IOException, XmlPullParserException {
    URL u = toUrl(url);
    HttpURLConnection finalUrlConnection = Upnp.getNetworkBinder().openConnection(u);

    // setDoOutput(true) makes HttpURLConnection send the request as a POST with a body.
    finalUrlConnection.setDoInput(true);
    finalUrlConnection.setDoOutput(true);
    finalUrlConnection.setConnectTimeout(connectTimeout);
    finalUrlConnection.setReadTimeout(readTimeout);

    // The header value is quoted; for example, service type X and action Play give X#Play wrapped
    // in double quotes.
    finalUrlConnection.addRequestProperty("SOAPACTION",
        "\"" + entity.getSoapAction() + "\"");
    finalUrlConnection.addRequestProperty("Content-Type",
        "text/xml; charset=\"utf-8\"");
    finalUrlConnection.addRequestProperty("User-Agent", Upnp.getAvHeaderConfig().getDlnaDoc());
    finalUrlConnection.addRequestProperty("X-AV-Client-Info", Upnp.getAvHeaderConfig().toAvHeaderString());
    finalUrlConnection.addRequestProperty("X-AV-Physical-Unit-Info",
        Upnp.getAvHeaderConfig().toPaHeaderString());

    // Send Soap
    InputStream is = null;
    BufferedOutputStream out = null;
    try {
      // The whole envelope must be written before getInputStream, which sends the request and
      // waits for the status line.
      out = new BufferedOutputStream(finalUrlConnection.getOutputStream());
      entity.writeTo(out);

      // Receive Soap response
      try
      {
        is = finalUrlConnection.getInputStream();
      }
      catch (IOException e)
      {
        // Server may return Internal Server Error with entity.
        is = finalUrlConnection.getErrorStream();
      }

      // getErrorStream returns null when the server sent no body. That case becomes an
      // IOException, which executeWithRetry treats as retryable.
      if (is == null)
        throw new IOException("Null InputStream.");

      // The parser looks for the element named after the action plus "Response", so Play expects
      // PlayResponse. The status code goes with the stream because the stream may be the error
      // body.
      return parser.parse(is, finalUrlConnection.getResponseCode(), entity.getActionName() + "Response");
    } finally {
      IOUtil.closeQuietly(is);
      IOUtil.closeQuietly(out);
    }
  }

  /**
   * Executes the request, retrying on IOException until retryCount attempts are used.
   * Interrupted I/O (including timeouts) is rethrown immediately.
   */
  static SoapResponse executeWithRetry(String url,
                                       int connectTimeout,
                                       int readTimeout,
                                       SoapRequestEntity entity,
                                       SoapResponseParser parser,
                                       int retryCount)
      throws IOException, XmlPullParserException {
    // A zero or negative count still gives exactly one attempt.
    if (retryCount <= 0) retryCount = 1;

    // With retryCount 3, attempts 0 and 1 swallow an IOException and loop, and attempt 2 rethrows
    // it. XmlPullParserException and IllegalArgumentException are not caught here, so they end the
    // loop the first time they occur.
    for (int i = 0; i < retryCount; ++i) {
      try {
        SpLog.debug(tag, "[SOAP] req: " + entity);
        SoapResponse response = execute(url, connectTimeout, readTimeout, entity, parser);
        SpLog.debug(tag, "[SOAP] resp: " + response);

        return response;
      } catch (InterruptedIOException e) {
        throw e;
      } catch (IOException e) {
        if (i == retryCount - 1) {
          throw e;
        }
      }
    }

    return new SoapResponse();
  }

}
