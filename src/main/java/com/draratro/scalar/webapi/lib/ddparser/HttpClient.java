/*
 * Downloads a device description by HTTP GET as a UTF-8 string. fetch opens a connection through
 * the injected provider, sets method and timeouts, connects, accepts only status 200 and reads at
 * most 102400 chars. The stream and connection are released in finally blocks.
 */
package com.draratro.scalar.webapi.lib.ddparser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

class HttpClient {

    private final URLConnectionProvider connectionProvider;
    private final int connectTimeout;

    HttpClient(int connectTimeout, URLConnectionProvider connectionProvider) {
        this.connectTimeout = connectTimeout;
        this.connectionProvider = connectionProvider;
    }

    private static InputStream openResponseStream(HttpURLConnection connection) throws IOException {
        final int response = connection.getResponseCode();
        if (response != HttpURLConnection.HTTP_OK) {
            // Only an HTTP OK response is accepted.
            throw new IOException("HTTP status code is not 200 OK: " + response);
        }
        return new BufferedInputStream(connection.getInputStream());
    }

    /**
     * setRequestMethod throws IllegalStateException once connected, and timeouts set later would
     * not govern the connect, so this order must stay.
     */
    private static void configure(HttpURLConnection connection, int connectTimeout, int readTimeout) throws IOException {
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            // ProtocolException is rethrown unchecked because a plain GET is treated as always
            // available on an HttpURLConnection.
            throw new UnsupportedOperationException("GET method must be supported.");
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.connect();
    }

    /**
     * Reads in 128-char chunks and counts decoded chars; with limit 102400 a 102400-char body is
     * returned, while a 102401-char body fails on the chunk that crosses the limit.
     */
    private static String readLimited(BufferedReader reader, int limit) throws IOException {
        final StringBuilder sb = new StringBuilder();
        final char[] buffer = new char[128];
        int sum = 0;
        int read = 0;
        while ((read = reader.read(buffer, 0, buffer.length)) != -1) {
            sum += read;
            if (sum > limit) {
                throw new IOException("Message too large > " + limit + " bytes.");
            }
            sb.append(buffer, 0, read);
        }
        // An empty response yields null
        if (sb.length() != 0) {
            return sb.toString();
        }
        // A null here reaches XmlParser.parse through DescriptionParser.fetch, which rejects it
        // with IllegalArgumentException.
        return null;
    }

    private String readString(InputStream in) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            final String response = readLimited(reader, 100 * 1024); // at most 100 KB
            return response;
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("UTF-8 encoding must be supported.");
        } finally {
            if (reader != null) {
                try {
                    reader.close(); // this closes the wrapped stream as well
                } catch (IOException e) {
                    // Close failures are only logged, so they never replace the returned string or
                    // an exception already propagating.
                    DpLogger.log("Caught IOException while closing BufferedReader.");
                }
            }
        }
    }

    String fetch(URL url, int readTimeout) throws IOException {
        final URLConnection con = connectionProvider.openConnection(url);
        if (!(con instanceof HttpURLConnection)) {
            // Only http and https URLs give an HttpURLConnection; other schemes fail here before
            // any connect.
            throw new IllegalArgumentException("This is not a HttpURL");
        }
        final HttpURLConnection http = (HttpURLConnection) con;
        // configure runs before the try block, so if it throws, the finally block below does not
        // run.
        configure(http, connectTimeout, readTimeout);
        InputStream in = null;
        try {
            in = openResponseStream(http);
            return readString(in);
        } finally {
            if (in != null) {
                try {
                    in.close(); // this closes the wrapped stream as well
                } catch (IOException e) {
                    DpLogger.log("Caught IOException while closing InputStream.");
                }
            }
            // Reached after configure on every path, including a non-200 status and an oversized
            // body.
            http.disconnect();
        }
    }
}
