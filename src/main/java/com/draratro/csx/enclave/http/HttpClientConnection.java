/*
 * Wraps one platform HttpURLConnection as a single-use HTTP exchange that callers drive step by
 * step, with each int-returning operation giving zero or a byte count on success and a negative
 * code on failure instead of throwing. The expected order is connect or open, then optionally
 * setTimeout and setConnectionState, then sendRequestHeader or sendRequest, optional write calls,
 * then receiveResponseHeader, receiveResponse or repeated read, and finally close. All steps share
 * one connection, one lazily obtained request stream and one lazily obtained response stream, and
 * request bytes are flushed only when a response step begins. Blocking steps check an optional
 * cancellation state and an uptime-clock deadline before and after their work.
 */
package com.draratro.csx.enclave.http;

import android.os.SystemClock;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All negative number return values indicate that an error has occurred.
 */
@Keep
public class HttpClientConnection {
    /**
     * Tag passed to every CommonLog call in this class.
     */
    private static final String logTag = HttpClientConnection.class.getSimpleName() + ".java";

    private final String url;
    /**
     * Proxy given as a URL string; when StringUtil.isEmpty reports it empty, connect opens the
     * target directly.
     */
    private final String proxy;
    /**
     * Relative timeout in milliseconds, used by getRemainingTimeout only while no deadline has
     * been set through setTimeout.
     */
    private final long timeout;
    /**
     * Absolute deadline on the SystemClock.uptimeMillis scale. Any value of zero or less,
     * including the initial -1, means no deadline, so the constructor's timeout applies unchanged
     * to each step.
     */
    private long timeoutDeadline = -1L;

    /**
     * Created by connect and set back to null by close; every other step returns -308 or -100
     * while it is null.
     */
    private HttpURLConnection connection = null;
    /**
     * Obtained lazily from the connection by write or sendRequest and kept so later writes append
     * to the same body.
     */
    private OutputStream requestStream = null;
    /**
     * Opened at most once by prepareResponseStream; it may stay null if the connection offers
     * neither an input nor an error stream.
     */
    private InputStream responseStream = null;
    /**
     * Set by the first sendRequestHeader call, so headers can be sent only once per object; close
     * and connect do not clear it.
     */
    private boolean reused = false;

    /**
     * Optional cancellation source; when null, isCancelled always reports false.
     */
    private IConnectionState connectionState = null;

    /**
     * Stores the settings only; no URL parsing or network work happens until connect is called.
     */
    @Keep
    public HttpClientConnection(String url, String proxy, long timeout) {
        this.url = url;
        this.proxy = proxy;
        this.timeout = timeout;
        CommonLog.verbose(logTag, "HttpClientConnection()" +
                " target=" + url + " proxy=" + proxy + " timeout=" + timeout);
    }

    /**
     * Builds a JSON object string from the response headers, such as {"Content-Type":"text/html"}.
     * A null map yields "{}".
     */
    private String headersToJson(Map<String, List<String>> headers) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> stringListEntry : headers.entrySet()) {
                Map.Entry pair = (Map.Entry) stringListEntry;
                // Only the first value of each header is kept.
                List<String> values = (List<String>) pair.getValue();
                // Entries with a null key, which HttpURLConnection uses for the status line, and
                // entries with an empty value list are skipped.
                if (pair.getKey() != null && 0 < values.size()) {
                    map.put((String) pair.getKey(), values.get(0));
                }
            }
        }

        return new JSONObject(map).toString();
    }

    /**
     * Opens the response stream once and caches it, so read and receiveResponse share the same
     * position in the body.
     */
    private void prepareResponseStream() throws IOException {
        if (null == this.responseStream) {
            // Flushes pending body bytes first, because asking for the input stream ends the
            // request and anything still buffered would not be sent.
            if (null != this.requestStream) {
                this.requestStream.flush();
            }
            try {
                this.responseStream = this.connection.getInputStream();
            } catch (FileNotFoundException e) {
                CommonLog.verbose(logTag, e.toString());
                this.responseStream = this.connection.getErrorStream();
            }
        }
    }

    /**
     * @return The relative timeout. If the timeout is already expired, -1 is returned.
     */
    private int getRemainingTimeout() {
        // Starts from the constructor timeout and, once a deadline exists, replaces it with the
        // time left. Example: setTimeout(5000) at uptime 10000 gives a deadline of 15000, so at
        // uptime 12000 the result is 3000 and at 15000 it is -1. A constructor timeout of zero or
        // less with no deadline also yields -1.
        long relativeTimeout = this.timeout;
        if (0 < this.timeoutDeadline) {
            relativeTimeout = this.timeoutDeadline - SystemClock.uptimeMillis();
        }

        if (relativeTimeout <= 0) {
            CommonLog.warn(logTag, "getTimeoutRelative() timeout already");
            return -1;
        } else if (Integer.MAX_VALUE < relativeTimeout) {
            CommonLog.warn(logTag, "getTimeoutRelative() integer overflow");
            return Integer.MAX_VALUE;
        } else {
            CommonLog.verbose(logTag, "getTimeoutRelative() timeout=" + relativeTimeout);
            return (int) relativeTimeout;
        }
    }

    /**
     * Reports the cancellation flag of the optional state, defaulting to false when none was
     * given.
     */
    private boolean isCancelled() {
        if (null == this.connectionState) {
            return false;
        }

        return this.connectionState.isCancelled();
    }

    /**
     * Closes the request stream, then the response stream, then disconnects, logging stream close
     * failures instead of throwing. Fields are nulled, so a second call only logs; reused and the
     * deadline are kept.
     */
    @Keep
    public void close() {
        CommonLog.debug(logTag, "close()");
        if (null != this.requestStream) {
            try {
                this.requestStream.close();
            } catch (IOException e) {
                CommonLog.error(logTag, e.toString());
            }
            this.requestStream = null;
        }
        if (null != this.responseStream) {
            try {
                this.responseStream.close();
            } catch (IOException e) {
                CommonLog.error(logTag, e.toString());
            }
            this.responseStream = null;
        }
        if (null != this.connection) {
            this.connection.disconnect();
        }
        this.connection = null;
    }

    @Keep
    public int connect() {
        int ret = -9999;
        try {
            CommonLog.debug(logTag, "connect() Start. url=" + this.url + " proxy=" + this.proxy);
            if (isCancelled()) {
                ret = -305;
                return ret;
            }

            // A leftover connection is closed first so its streams are not left open when the
            // field is replaced.
            if (this.connection != null) {
                // just in case.
                CommonLog.warn(logTag, "connect() connection was created already");
                this.close();
            }

            URL connectUrl = new URL(this.url);
            // A URL such as "http:/path" parses without error but has no host, so it is rejected
            // here with the same code as a malformed URL.
            if (StringUtil.isEmpty(connectUrl.getHost())) {
                CommonLog.error(logTag, "connect() : Malformed URL=" + connectUrl);
                ret = -105;
                return ret;
            }
            if (StringUtil.isEmpty(this.proxy)) {
                this.connection = (HttpURLConnection) connectUrl.openConnection();
            } else {
                URL proxyUrl = new URL(this.proxy);
                int port = proxyUrl.getPort();
                if (port < 0) {
                    // if the given port is less than 0, use URL.getDefaultPort()
                    port = proxyUrl.getDefaultPort();
                }
                this.connection = (HttpURLConnection) connectUrl.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl.getHost(), port)));
            }
            if (this.connection instanceof HttpsURLConnection) {
                // A socket factory from SSLManager replaces the platform default only when one is
                // returned; otherwise the connection keeps its default.
                SSLSocketFactory factory = SSLManager.getSocketFactory();
                if (factory != null) {
                    ((HttpsURLConnection) this.connection).setSSLSocketFactory(factory);
                }
            }
            // With redirects off, a 3xx status and its headers reach receiveResponseHeader for the
            // caller to handle.
            this.connection.setInstanceFollowRedirects(false);  //< Redirects are not followed automatically.
            ret = 0;
            return ret;
        } catch (MalformedURLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -105;
            return ret;
        } catch (UnknownHostException e) {
            CommonLog.error(logTag, e.toString());
            ret = -104;
            return ret;
        } catch (SSLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -110;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            ret = -105;
            return ret;
        } finally {
            CommonLog.debug(logTag, "connect() End return=" + ret);
        }
    }

    @Keep
    public int open() {
        return this.connect();
    }

    @Keep
    public int read(byte[] buff) {
        int ret = -308;
        try {
            if (buff == null) {
                CommonLog.error(logTag, "read() buff null");
                ret = -300;
                return ret;
            }
            CommonLog.debug(logTag, "read() Start buff len=" + buff.length);
            if (this.isCancelled()) {
                ret = -305;
                return ret;
            }

            if (this.connection == null) {
                CommonLog.error(logTag, "read() http connection null");
                ret = -308;
                return ret;
            }

            int remainingTimeout = getRemainingTimeout();
            if (remainingTimeout <= 0) {
                CommonLog.error(logTag, "read() timeout");
                ret = -302;
                return ret;
            }
            // The read timeout is reset to the time left before each call, so repeated reads share
            // one overall deadline instead of each getting a full timeout.
            this.connection.setReadTimeout(remainingTimeout);

            prepareResponseStream();
            if (null == this.responseStream) {
                ret = 0;
                return ret;
            }

            int len = this.responseStream.read(buff);
            if (len < 0) {
                len = 0;
            }
            ret = len;

            // no more read operation if timeout;
            remainingTimeout = getRemainingTimeout();
            if (remainingTimeout <= 0) {
                CommonLog.error(logTag, "read() timeout after reading");
                ret = -302;
                return ret;
            }

            return ret;
        } catch (SocketTimeoutException e) {
            CommonLog.verbose(logTag, e.toString());
            ret = -302;
            return ret;
        } catch (UnknownHostException e) {
            CommonLog.error(logTag, e.toString());
            ret = -104;
            return ret;
        } catch (SSLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -110;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            ret = -102;
            return ret;
        } finally {
            CommonLog.debug(logTag, "read() End return=" + ret);
        }
    }

    @Keep
    public int receiveResponse(IHttpResponse strct) {
        int ret = -9999;
        try {
            CommonLog.debug(logTag, "receiveResponse() Start");
            ret = this.receiveResponseHeader(strct);
            if (0 != ret) {
                return ret;
            }

            OutputStream entity = strct.getEntity();
            if (entity == null) {
                CommonLog.debug(logTag, "receiveResponse() No response entity");
                ret = 0;
                return ret;
            }

            this.prepareResponseStream();
            if (null == this.responseStream) {
                ret = 0;
                return ret;
            }

            // The read chunk is 2048 bytes while the buffered output holds 100 chunks, 204800
            // bytes, so the entity is written in large batches.
            final int BUFF_SIZE = 2 * 1024;
            byte[] buff = new byte[BUFF_SIZE];
            int totalLen = 0;

            final int SIZE = BUFF_SIZE * 100;
            BufferedOutputStream bos = new BufferedOutputStream(entity, SIZE);
            try {
                while (true) {
                    if (this.isCancelled()) {
                        ret = -305;
                        return ret;
                    }

                    int len = this.responseStream.read(buff);
                    // A read result of -1 marks the end of the body; the buffer is flushed before
                    // leaving the loop.
                    if (len <= 0) {
                        bos.flush();
                        break;
                    }

                    bos.write(buff, 0, len);
                    totalLen += len;

                    // The deadline is checked only between chunks, so a single blocking read is
                    // bounded by the read timeout set in receiveResponseHeader instead.
                    if (this.getRemainingTimeout() <= 0) {
                        CommonLog.error(logTag, "receiveResponse() timeout while reading");
                        ret = -302;
                        return ret;
                    }
                }
            } finally {
                // Closing the buffered stream flushes it and closes the entity too, also on cancel
                // or timeout, so a partial body already read still reaches the entity.
                bos.close();
            }

            // The byte count is stored only when the server sent no usable Content-Length, since
            // receiveResponseHeader already stored a declared one.
            if (this.connection.getContentLength() < 0) {
                strct.setContentLength(totalLen);
            }

            CommonLog.verbose(logTag, "receiveResponse() body size=" + totalLen);
            ret = 0;
            return ret;
        } catch (SocketTimeoutException e) {
            CommonLog.error(logTag, e.toString());
            ret = -302;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            ret = -102;
            return ret;
        } finally {
            CommonLog.debug(logTag, "receiveResponse() End return=" + ret);
        }
    }

    @Keep
    public int receiveResponseHeader(IHttpResponse strct) {
        HttpURLConnection connection = this.connection;
        int ret = -308;
        int retHttpCode = 0;
        String retHeader = null;
        try {
            CommonLog.debug(logTag, "receiveResponseHeader() Start");
            if (strct == null) {
                CommonLog.error(logTag, "receiveResponseHeader() parameter null");
                ret = -300;
                return ret;
            }

            if (this.isCancelled()) {
                ret = -305;
                return ret;
            }

            if (connection == null) {
                CommonLog.error(logTag, "receiveResponseHeader() http connection null");
                ret = -308;
                return ret;
            }

            // Body bytes written by sendRequest or write are pushed out here, before
            // getResponseCode ends the request.
            if (null != this.requestStream) {
                this.requestStream.flush();
            }

            int remainingTimeout = getRemainingTimeout();
            if (remainingTimeout <= 0) {
                CommonLog.error(logTag, "receiveResponseHeader() timeout");
                ret = -302;
                return ret;
            }
            connection.setReadTimeout(remainingTimeout);
            // getResponseCode performs the network connect if no earlier step did, so connection
            // and TLS errors can be thrown here.
            int httpCode = connection.getResponseCode();
            retHttpCode = httpCode;
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            if (-1 == httpCode) {
                CommonLog.error(logTag, "receiveResponseHeader() response code invalid");
                ret = -203;
                return ret;
            } else if (httpCode < 100) {
                CommonLog.error(logTag, "receiveResponseHeader() response code too small: " + httpCode);
                ret = -204;
                return ret;
            }
            strct.setStatus(httpCode);
            String responseStr = this.headersToJson(connection.getHeaderFields());
            retHeader = responseStr;
            strct.setHeader(responseStr);
            int contentLength = connection.getContentLength();
            // getContentLength is -1 when the header is missing or too large for an int, in which
            // case the length is left for receiveResponse to set.
            if (0 <= contentLength) {
                strct.setContentLength(contentLength);
            }

            // no more read operation if timeout
            remainingTimeout = getRemainingTimeout();
            if (remainingTimeout <= 0) {
                CommonLog.error(logTag, "receiveResponseHeader() timeout after getting header");
                ret = -302;
                return ret;
            }
            ret = 0;
            return ret;
        } catch (SocketTimeoutException e) {
            CommonLog.error(logTag, e.toString());
            ret = -302;
            return ret;
        } catch (UnknownHostException e) {
            CommonLog.error(logTag, e.toString());
            ret = -104;
            return ret;
        } catch (SSLHandshakeException e) {
            CommonLog.error(logTag, e.toString());
            // A certificate failure is reported to strct as status 503 together with -111, so
            // callers reading only the status still see the request as failed.
            if (e.getCause() instanceof CertificateException) {
                // Certificate validation failed.
                retHttpCode = 503;
                strct.setStatus(503);
                ret = -111;
                return ret;

            } else if (e.getCause() instanceof SSLProtocolException) {
                ret = -113;
                return ret;
            }
            ret = -110;
            return ret;
        } catch (SSLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -110;
            return ret;
        } catch (EOFException e) {
            CommonLog.error(logTag, e.toString());
            ret = -203;
            return ret;
        } catch (ProtocolException e) {
            CommonLog.error(logTag, e.toString());
            ret = -203;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            // Remaining I/O errors are split by scheme: -114 for HTTPS connections, -100 for plain
            // HTTP.
            ret = (this.connection instanceof HttpsURLConnection) ? -114 : -100;
            return ret;
        } finally {
            CommonLog.debug(logTag, "receiveResponseHeader() End return=" + ret +
                    " response code=" + retHttpCode + " header=" + retHeader);
        }
    }

    @Keep
    public int sendRequest(IHttpRequest strct) {
        int ret = -9999;
        try {
            CommonLog.debug(logTag, "sendRequest() Start");
            ret = this.sendRequestHeader(strct, this.proxy);
            if (ret != 0) {
                return ret;
            }
            InputStream entity = strct.getBody();
            if (entity == null) {
                return ret;
            }

            String method = strct.getUrl();
            if ("GET".equalsIgnoreCase(method)) {
                if (entity != null) {
                    CommonLog.warn(logTag, "sendRequest() Method is GET but request entity is not null : " + this.connection.getURL());
                    byte[] buff = new byte[1024];
                    while (true) {
                        int len = entity.read(buff);
                        if (len <= 0) {
                            break;
                        }
                        CommonLog.verbose(logTag, new String(buff, 0, len));
                    }
                }
                return ret;
            } else {
                // setDoOutput must be set before connecting; once connected, HttpURLConnection
                // throws IllegalStateException, caught below as -308.
                if (!this.connection.getDoOutput()) {
                    this.connection.setDoOutput(true);
                }

                int remainingTimeout = this.getRemainingTimeout();
                if (remainingTimeout <= 0) {
                    CommonLog.error(logTag, "sendRequest() timeout");
                    ret = -302;
                    return ret;
                }

                // Only the connect timeout is bounded by the deadline here; body writes have no
                // timeout of their own.
                this.connection.setConnectTimeout(remainingTimeout);
                // connect does nothing if the connection is already established.
                this.connection.connect();

                if (null == this.requestStream) {
                    this.requestStream = this.connection.getOutputStream();
                }

                int len = 0;
                int totalLen = 0;
                byte[] buff = new byte[8 * 1024];
                while (true) {
                    if (this.isCancelled()) {
                        ret = -305;
                        return ret;
                    }

                    len = entity.read(buff);
                    if (len <= 0) {
                        break;
                    }

                    requestStream.write(buff, 0, len);
                    totalLen += len;
                }

                CommonLog.verbose(logTag, "sendRequest() body size=" + totalLen);
                ret = 0;
                return ret;
            }
        } catch (IllegalStateException e) {
            CommonLog.error(logTag, e.toString());
            ret = -308;
            return ret;
        } catch (SocketTimeoutException e) {
            CommonLog.error(logTag, e.toString());
            ret = -302;
            return ret;
        } catch (UnknownHostException e) {
            CommonLog.error(logTag, e.toString());
            ret = -104;
            return ret;
        } catch (SSLHandshakeException e) {
            CommonLog.error(logTag, e.toString());
            if (e.getCause() instanceof SSLProtocolException) {
                ret = -113;
                return ret;
            }
            ret = -110;
            return ret;
        } catch (SSLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -110;
            return ret;
        } catch (SocketException e) {
            CommonLog.error(logTag, e.toString());
            // Socket errors map to the TLS code -110 on HTTPS connections and to -103 on plain
            // HTTP.
            ret = (connection instanceof HttpsURLConnection) ? -110 : -103;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            ret = (connection instanceof HttpsURLConnection) ? -114 : -103;
            return ret;
        } finally {
            CommonLog.debug(logTag, "sendRequest() End return=" + ret);
        }
    }

    @Keep
    public int sendRequestHeader(IHttpRequest strct, String proxyReal) {
        int ret = -308;
        try {
            if (strct == null) {
                CommonLog.error(logTag, "sendRequestHeader() parameter null");
                ret = -300;
                return ret;
            }

            String method = strct.getUrl();
            String header = strct.getHeader();
            CommonLog.debug(logTag, "sendRequestHeader() Start method=" + method + " header=" + header);

            if (this.connection == null) {
                CommonLog.error(logTag, "sendRequestHeader() HttpConnection null");
                ret = -100;
                return ret;
            }

            if (this.reused) {
                CommonLog.info(logTag, "sendRequestHeader() object of this class is not reusable");
                ret = -105;
                return ret;
            }
            // The flag is set before the cancel check and the JSON parsing, so a failed or
            // cancelled call still uses up the single allowed call.
            this.reused = true;

            if (this.isCancelled()) {
                ret = -305;
                return ret;
            }

            if (!StringUtil.isEmpty(method)) {
                this.connection.setRequestMethod(method);
            }
            boolean bContainsContentType = false;
            if (header != null) {
                JSONObject json = new JSONObject(header);
                Iterator<?> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next().toString();
                    String value = json.optString(key);
                    this.connection.setRequestProperty(key, value);
                    if (key.equalsIgnoreCase("Content-Type")) {
                        bContainsContentType = true;
                    }
                }
            }

            // Content-Type defaults to application/json only when the caller sent none, matched
            // case-insensitively, and a body exists; a request without a body gets no default.
            if (!bContainsContentType) {
                if (strct.getBody() != null) {
                    this.connection.setRequestProperty("Content-Type", "application/json");
                }
            }
            ret = 0;
            return ret;
        } catch (IllegalStateException e) {
            CommonLog.error(logTag, e.toString());
            ret = -308;
            return ret;
        } catch (ProtocolException e) {
            CommonLog.error(logTag, e.toString());
            ret = -201;
            return ret;
        } catch (JSONException e) {
            CommonLog.error(logTag, e.toString());
            ret = -303;
            return ret;
        } finally {
            CommonLog.debug(logTag, "sendRequestHeader() End return=" + ret);
        }
    }

    @Keep
    public void setConnectionState(IConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    @Keep
    public void setTimeout(long timeout) {
        this.timeoutDeadline = SystemClock.uptimeMillis() + timeout;
        CommonLog.verbose(logTag, "setTimeout() relative timeout=" + timeout);
    }

    @Keep
    public int write(byte[] buff) {
        int ret = -9999;
        try {
            if (buff == null) {
                CommonLog.error(logTag, "write() buff null");
                ret = -300;
                return ret;
            }
            CommonLog.debug(logTag, "write() Start buff len=" + buff.length);

            if (this.connection == null) {
                CommonLog.error(logTag, "write() HttpConnection null");
                ret = -308;
                return ret;
            }

            if (this.isCancelled()) {
                ret = -305;
                return ret;
            }

            // Turning on output must happen before the first connect; after the response step has
            // started this throws IllegalStateException, which becomes -308.
            if (!this.connection.getDoOutput()) {
                this.connection.setDoOutput(true);
            }

            int remainingTimeout = this.getRemainingTimeout();
            if (remainingTimeout <= 0) {
                CommonLog.error(logTag, "write() timeout");
                ret = -302;
                return ret;
            }

            this.connection.setConnectTimeout(remainingTimeout);
            this.connection.connect();

            if (null == this.requestStream) {
                this.requestStream = this.connection.getOutputStream();
            }

            this.requestStream.write(buff);
            ret = buff.length;
            return ret;
        } catch (IllegalStateException e) {
            CommonLog.error(logTag, e.toString());
            ret = -308;
            return ret;
        } catch (UnknownHostException e) {
            CommonLog.error(logTag, e.toString());
            ret = -104;
            return ret;
        } catch (SSLException e) {
            CommonLog.error(logTag, e.toString());
            ret = -110;
            return ret;
        } catch (IOException e) {
            CommonLog.error(logTag, e.toString());
            ret = -103;
            return ret;
        } finally {
            CommonLog.debug(logTag, "write() End return=" + ret);
        }
    }
}
