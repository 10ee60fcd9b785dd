/*
 * Runs blocking HTTP GET and POST requests over HttpURLConnection and returns the body as bytes or
 * a string. prepareConnection opens the connection and copies requestHeaders onto it.
 * getResponseStream then accepts the response or turns its status into an HttpException, and the
 * body is read in chunks until end of stream or until the cancelled flag is seen. openHttpStream
 * can also be called on its own to get the unread stream, which closeStream later releases.
 * Timeout, SSL, URL and other I/O failures are mapped to HttpResponse categories by the throw
 * helpers.
 */
package com.draratro.songpal.util.network;

import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Not thread-safe: one connection, cancel flag and header maps per instance, and each request
 * replaces the connection. Failures surface as HttpException, declared by the public request
 * methods and thrown from the private helpers through sneakyThrow.
 */
public class HttpClient {
    private static final String LOG_TAG = HttpClient.class.getSimpleName();
    /**
     * Replaced by each request; getStatusCode, closeStream and closeStreams act on whichever
     * connection was opened last.
     */
    HttpURLConnection connection;
    /**
     * Reset to false at the start of each GET or POST and checked before every read; if it becomes
     * true mid-download, the loop stops and the bytes received so far are returned.
     */
    boolean cancelled = false;
    /**
     * While false, only status 200 is accepted; when true, any status is accepted and an error
     * body may be returned in place of the normal one.
     */
    private boolean errorStreamEnabled = false;
    private NetworkBinder networkBinder;
    /**
     * Kept across requests and copied onto every new connection.
     */
    Map<String, String> requestHeaders = new HashMap();
    /**
     * Replaced only when a response is accepted, so after a rejected status it still holds the
     * previous request's headers.
     */
    Map<String, List<String>> responseHeaders = new HashMap();

    public HttpClient() {
    }

    public HttpClient(NetworkBinder networkBinder) {
        this();
        this.networkBinder = networkBinder;
    }

    // Bypasses the proxy for private network addresses.
    private void configureProxyBypass() {
        // A system property applies to the whole process, so this affects every later URL
        // connection in the JVM, not only this client's.
        System.setProperty("http.nonProxyHosts", "10.*.*.*|172.16.*.*|172.17.*.*|172.18.*.*|172.19.*.*|172.20.*.*|172.21.*.*|172.22.*.*|172.23.*.*|172.24.*.*|172.25.*.*|172.26.*.*|172.27.*.*|172.28.*.*|172.29.*.*|172.30.*.*|172.31.*.*|192.168.*.*");
    }

    /**
     * Reads in 102400-byte chunks. On a read failure the streams are closed before the
     * ApplicationException is thrown, so the final return runs only on end of stream or
     * cancellation.
     */
    private byte[] readGetResponse(String url, int readTimeoutMillis, int connectTimeoutMillis) throws HttpException {
        byte[] buf = new byte[102400];
        this.cancelled = false;
        configureProxyBypass();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = openHttpStream(url, readTimeoutMillis, connectTimeoutMillis);
        // openHttpStream throws on failure, so null arrives only when errorStreamEnabled is set
        // and the connection has no error stream.
        if (inputStream != null) {
            try {
                while (!isCancelled()) {
                    int size = inputStream.read(buf);
                    if (size < 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buf, 0, size);
                }
            } catch (IOException e) {
                SpLog.debug(LOG_TAG, "httpGet read exception occured! " + url);
                closeStreams(inputStream, byteArrayOutputStream);
                throwApplicationException();
            }
            closeStreams(inputStream, byteArrayOutputStream);
        } else {
            SpLog.debug(LOG_TAG, "http error occured! " + url);
            throwApplicationException();
        }
        return byteArrayOutputStream.toByteArray();
    }

    private InputStream getResponseStream(String url) throws IOException {
        InputStream is;
        // getInputStream throws FileNotFoundException for some error statuses; that case falls
        // back to the error body, while any other IOException propagates to the caller's catch
        // blocks.
        if (this.errorStreamEnabled) {
            this.responseHeaders = this.connection.getHeaderFields();
            try {
                is = this.connection.getInputStream();
            } catch (FileNotFoundException e) {
                is = this.connection.getErrorStream();
            }
            return is;
        } else if (this.connection.getResponseCode() == 200) {
            this.responseHeaders = this.connection.getHeaderFields();
            try {
                return this.connection.getInputStream();
            } catch (IOException e) {
                // Disconnects before rethrowing, so a failed body open does not leave the
                // connection open.
                this.connection.disconnect();
                throw e;
            }
        } else {
            // Any status other than 200, including other 2xx codes such as 201, disconnects and
            // throws through throwForResponseCode, so the null return is not reached.
            int responseCode = this.connection.getResponseCode();
            SpLog.debug(LOG_TAG, "httpGet Response Code is not HTTP_OK " + responseCode + ": " + url);
            this.connection.disconnect();
            throwForResponseCode(responseCode);
            return null;
        }
    }

    /**
     * Only sets up the connection; callers choose the method and connect. Both timeouts are in
     * milliseconds, where 0 means no limit and a negative value makes the setter throw
     * IllegalArgumentException.
     */
    private void prepareConnection(String url, int readTimeoutMillis, int connectTimeoutMillis) throws IOException {
        URL urlObj = new URL(url);
        if (this.networkBinder != null) {
            this.connection = this.networkBinder.openConnection(urlObj);
        } else {
            this.connection = (HttpURLConnection) urlObj.openConnection();
        }
        for (String headerName : this.requestHeaders.keySet()) {
            this.connection.setRequestProperty(headerName, this.requestHeaders.get(headerName));
        }
        this.connection.setConnectTimeout(connectTimeoutMillis);
        this.connection.setReadTimeout(readTimeoutMillis);
    }

    /**
     * Releases a stream returned by openHttpStream and disconnects the current connection; it
     * needs a prior request, because connection is null until then.
     */
    public void closeStream(InputStream is) {
        try {
            is.close();
            this.connection.disconnect();
        } catch (IOException e) {
            SpLog.debug(LOG_TAG, "httpGet close exception occured! ");
        }
    }

    /**
     * Closing a ByteArrayOutputStream leaves its contents intact, which is why readGetResponse can
     * still call toByteArray afterwards.
     */
    protected void closeStreams(InputStream is, OutputStream os) {
        try {
            is.close();
            this.connection.disconnect();
            os.close();
        } catch (IOException e) {
            SpLog.debug(LOG_TAG, "httpGet close exception occured! ");
        }
    }

    public String httpGet(String url, int readTimeoutMillis) throws HttpException {
        // The connect timeout is fixed at 4000 ms; only the read timeout comes from the caller.
        return httpGetWithTimeouts(url, readTimeoutMillis, 4000);
    }

    public String httpGetWithTimeouts(String url, int readTimeoutMillis, int connectTimeoutMillis) throws HttpException {
        // new String(byte[]) decodes with the platform default charset, whereas POST bodies are
        // sent as UTF-8.
        return new String(readGetResponse(url, readTimeoutMillis, connectTimeoutMillis));
    }

    public byte[] httpGetBytes(String url, int readTimeoutMillis, int connectTimeoutMillis) throws HttpException {
        return readGetResponse(url, readTimeoutMillis, connectTimeoutMillis);
    }

    /**
     * Returns 0 before any request; afterwards it reports the status of the most recent
     * connection, including one that was rejected.
     */
    public int getStatusCode() throws IOException {
        if (this.connection != null) {
            return this.connection.getResponseCode();
        }
        return 0;
    }

    protected boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * The caller owns the returned stream. The catch order matters: SocketTimeoutException,
     * MalformedURLException and SSLException all extend IOException and would otherwise fall into
     * the generic NetworkError branch. The HttpException raised for a bad status is not an
     * IOException, so it passes these catch blocks unchanged.
     */
    public InputStream openHttpStream(String url, int readTimeoutMillis, int connectTimeoutMillis) throws HttpException {
        try {
            prepareConnection(url, readTimeoutMillis, connectTimeoutMillis);
            this.connection.setRequestMethod("GET");
            this.connection.connect();
            return getResponseStream(url);
        } catch (SocketTimeoutException e) {
            throwSocketTimeoutError();
        } catch (MalformedURLException e) {
            SpLog.error(LOG_TAG, "openHttpStream MalformedURLException occured! " + url);
            throwApplicationException();
        } catch (SSLException e) {
            SpLog.error(LOG_TAG, "openHttpStream SSLException occured! " + url);
            throwSslError();
        } catch (IOException e) {
            SpLog.error(LOG_TAG, "openHttpStream IOException occured! " + url);
            throwNetworkError();
        }
        return null;
    }

    /**
     * Writes the body before connect(); getOutputStream already opens the connection, so the later
     * connect() has no further effect. Unlike GET, a socket timeout here is reported as
     * NetworkError, and an SSLException takes the generic IOException branch, which also gives
     * NetworkError.
     */
    protected InputStream openHttpStreamPost(String url, String postString, int readTimeoutMillis) {
        OutputStream os = null;
        try {
            prepareConnection(url, readTimeoutMillis, 4000);
            this.connection.setRequestMethod("POST");
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            os = this.connection.getOutputStream();
            OutputStreamWriter writer = null;
            try {
                writer = new OutputStreamWriter(os, "UTF-8");
                writer.write(postString);
                writer.flush();
            } catch (IOException e) {
                SpLog.error(LOG_TAG, "OutputStreamWriter IOException");
                throwApplicationException();
            } finally {
                if (writer != null) {
                    writer.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            this.connection.connect();
            return getResponseStream(url);
        } catch (SocketTimeoutException e) {
            SpLog.error(LOG_TAG, "openHttpStreamPost SocketTimeoutException occured! " + url);
            throwNetworkError();
        } catch (MalformedURLException e) {
            SpLog.error(LOG_TAG, "openHttpStreamPost MalformedURLException occured! " + url);
            throwApplicationException();
        } catch (IOException e) {
            SpLog.error(LOG_TAG, "openHttpStreamPost IOException occured! " + url);
            throwNetworkError();
        } finally {
            IOUtil.closeQuietly(os);
        }
        return null;
    }

    /**
     * Uses the same chunked read as readGetResponse, but a null stream, possible only with
     * errorStreamEnabled and no error body, returns an empty string instead of throwing.
     */
    public String httpPost(String url, String postString, int readTimeoutMillis) throws HttpException {
        byte[] buf = new byte[102400];
        cancelled = false;
        configureProxyBypass();
        InputStream inputStream = openHttpStreamPost(url, postString, readTimeoutMillis);
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while (!isCancelled()) {
                int size = inputStream.read(buf);
                if (size < 0) {
                    break;
                }
                byteArrayOutputStream.write(buf, 0, size);
            }
        } catch (IOException e) {
            SpLog.debug(LOG_TAG, "httpPost read exception occured! " + url);
            closeStreams(inputStream, byteArrayOutputStream);
            throwApplicationException();
        }
        String responseBody = new String(byteArrayOutputStream.toByteArray());
        closeStreams(inputStream, byteArrayOutputStream);
        return responseBody;
    }

    protected void throwApplicationException() {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.ApplicationException);
        throw sneakyThrow(httpException);
    }

    /**
     * A 200 returns without throwing; any other code is recorded and mapped, e.g. 404 gives
     * NotFound with status 404, 408 gives NetworkError, and an unlisted code such as 418 gives
     * Unknown.
     */
    protected void throwForResponseCode(int statusCode) {
        HttpException httpException = new HttpException();
        if (statusCode != 200) {
            httpException.setStatusCode(statusCode);
            switch (statusCode) {
                case 201:
                    httpException.setResponse(HttpResponse.Created);
                    break;
                case 400:
                    httpException.setResponse(HttpResponse.BadRequest);
                    break;
                case 401:
                    httpException.setResponse(HttpResponse.Unauthorized);
                    break;
                case 403:
                    httpException.setResponse(HttpResponse.Forbidden);
                    break;
                case 404:
                    httpException.setResponse(HttpResponse.NotFound);
                    break;
                case 405:
                    httpException.setResponse(HttpResponse.MethodNotAllowed);
                    break;
                case 406:
                    httpException.setResponse(HttpResponse.NotAcceptable);
                    break;
                case 408:
                    httpException.setResponse(HttpResponse.NetworkError);
                    break;
                case 410:
                    httpException.setResponse(HttpResponse.ApiServiceTerminated);
                    break;
                case 500:
                    httpException.setResponse(HttpResponse.InternalServerError);
                    break;
                case 501:
                    httpException.setResponse(HttpResponse.NotImplemented);
                    break;
                case 503:
                    httpException.setResponse(HttpResponse.ServiceUnavailable);
                    break;
                default:
                    httpException.setResponse(HttpResponse.Unknown);
                    break;
            }
            throw sneakyThrow(httpException);
        }
    }

    protected void throwNetworkError() {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.NetworkError);
        throw sneakyThrow(httpException);
    }

    protected void throwSslError() {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.SSLException);
        throw sneakyThrow(httpException);
    }

    protected void throwSocketTimeoutError() {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.SocketTimeoutError);
        throw sneakyThrow(httpException);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and does nothing at runtime. Returning RuntimeException lets
        // callers write "throw sneakyThrow(...)"; the public request methods declare the
        // HttpException it carries.
        throw (T) thrown;
    }
}
