/*
 * Sends GET and POST requests over HttpURLConnection, either directly or through an HTTP proxy,
 * and returns the whole response body as a String. A package-level httpGet or httpPost first
 * clears the cancel flag. It then opens the connection through openHttpStream or
 * openHttpStreamPost, which apply the stored request headers, check the status code and keep the
 * response headers, and copies the stream into memory until end of stream or cancellation.
 * Failures while opening or reading become an HttpException carrying an HttpResponse reason,
 * thrown through sneakyThrow so no method has to declare it. One instance keeps only its latest
 * connection in mHttp, and headers added with addRequestField stay for every later request.
 */
package com.draratro.scalar.webapi.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

/*
 * 
 * ＜HttpClientクラス＞
 * 
 *      本Webapiクライアントにおいて、JSONでリクエストを送信し
 *      レスポンスを受け取るためにHTTPのクライアント機能を提供します。
 */
/* package */class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    private static final String GET = "GET";

    private static final String POST = "POST";

    private static final String UTF8 = "UTF-8";

    /** タイムアウトの既定値 */
    private static final int HTTP_CONNECT_TIMEOUT = 4000;

    /** HTTP/HTTPS接続設定 */
    private HttpURLConnection mHttp;

    /** HTTP Requestヘッダ */
    private Map mRequestHeaders = new HashMap();

    /** HTTP Responseヘッダ */
    private Map mHttpResponseHeaders = new HashMap();

    /** 通信状態 */
    private volatile boolean mIsCanceled = false;

    /*
     * プロキシサーバを経由しないアドレスを指定するプロパティ名
     */
    private static final String NON_PROXY_HOSTS = "http.nonProxyHosts";

    /**
     * Patterns use the wildcard form of the http.nonProxyHosts property, and alternatives are
     * joined with "|".
     */
    private static final String PRIVATE_IP_CLASS_A = "10.*.*.*";

    /**
     * Sixteen alternatives, one per second octet from 16 through 31, because each pattern matches
     * only one wildcarded address form.
     */
    private static final String PRIVATE_IP_CLASS_B = "172.16.*.*" + "|172.17.*.*" + "|172.18.*.*" + "|172.19.*.*" + "|172.20.*.*" + "|172.21.*.*" + "|172.22.*.*" + "|172.23.*.*"
            + "|172.24.*.*" + "|172.25.*.*" + "|172.26.*.*" + "|172.27.*.*" + "|172.28.*.*" + "|172.29.*.*" + "|172.30.*.*" + "|172.31.*.*";

    private static final String PRIVATE_IP_CLASS_C = "192.168.*.*";

    /**
     * The joined value reads "10.*.*.*|172.16.*.*|...|172.31.*.*|192.168.*.*", which covers the
     * three private IPv4 ranges in one property value.
     */
    private static final String PRIVATE_IP_ADDRESSES = PRIVATE_IP_CLASS_A + "|" + PRIVATE_IP_CLASS_B + "|" + PRIVATE_IP_CLASS_C;

    /**
     * HTTP/HTTPSのNON_PROXY_HOSTSをデフォルト内部アドレスにする
     */
    /* package */static void applyNonProxyHosts() {
        // This sets a JVM-wide system property, so it affects every connection in the process that
        // uses the default proxy selection. A request given an explicit proxyHost uses that Proxy
        // directly and does not consult this list.
        System.setProperty(NON_PROXY_HOSTS, PRIVATE_IP_ADDRESSES);
    }

    /* package */HttpClient() {
    }

    /*
     * ネットワーク接続を閉じます。
     */
    private void closeHttpStream(final InputStream in, final ByteArrayOutputStream inBuffer) {
        // Closes the stream, then the connection, then the buffer, in that order. If closing the
        // stream throws, the disconnect and the buffer close are skipped and only a log line is
        // written, so the caller never sees this failure.
        try {
            in.close();
            mHttp.disconnect();
            inBuffer.close();
        } catch (IOException ignore) {
            ScalarLogger.i(TAG, "IOException while closing stream");
        }
    }

    /*
     * GET要求、レスポンス取得します
     */
    private String httpGet(final String url, final String proxyHost, final int proxyPort, final int readTimeout, final int httpConnectTimeout) {
        // This is the chunk size for each read, not a limit on the response: the
        // ByteArrayOutputStream grows to hold the whole body.
        final int bufferSize = 100 * 1024; // 100KB
        String ret = null;
        final InputStream in;
        final ByteArrayOutputStream inBuffer;
        final byte[] buffer = new byte[bufferSize];

        /*
         * 通信状態を初期化
         */
        mIsCanceled = false;

        in = openHttpStream(url, proxyHost, proxyPort, readTimeout, httpConnectTimeout);
        // openHttpStream returns a stream only for status 200 and throws on every other path; this
        // branch also guards against it returning null.
        if (in != null) {
            inBuffer = new ByteArrayOutputStream();

            try {
                // The volatile flag is checked before every read, so cancel() from another thread
                // stops the loop only after the read in progress finishes or times out. Whatever
                // was read up to then is still returned as the body.
                while (!isCanceled()) {
                    final int bytes = in.read(buffer);
                    // read returns -1 at end of stream; a read of 0 bytes writes an empty chunk
                    // and the loop continues.
                    if (bytes < 0) {
                        break;
                    }
                    inBuffer.write(buffer, 0, bytes);
                }
            } catch (IOException e) {
                ScalarLogger.d(TAG, "httpGet read exception occured! " + url);
                closeHttpStream(in, inBuffer);
                throwApplicationException();
            }

            // Bytes are decoded with the platform default charset, whereas POST bodies are written
            // as UTF-8.
            ret = new String(inBuffer.toByteArray());
            closeHttpStream(in, inBuffer);
        } else {
            ScalarLogger.d(TAG, "http error occured! " + url);
            throwApplicationException();
        }

        // ret is null only when in was null, and that path has already thrown; this keeps the
        // result non-null.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /*
     * 通信を中止します
     */
    /* package */boolean cancel() {
        // Only sets the flag that the copy loops read; it does not close the connection or
        // interrupt a blocked read. The next httpGet or httpPost resets it to false, and the
        // return value is always true.
        mIsCanceled = true;
        return mIsCanceled;
    }

    /*
     * 取得したヘッダから該当フィールドを返します
     */
    /* package */List getResponseHeader(final String field) {
        // The name is lower-cased before lookup, e.g. "Content-Type" becomes "content-type", so
        // only keys stored in lower case match. Returns null before any 200 response or when the
        // header is absent. The map is replaced only on status 200, so it can still hold an
        // earlier request's headers.
        return (List)mHttpResponseHeaders.get(field.toLowerCase());
    }

    /*
     * HTTPリクエストヘッダを設定します
     */
    /* package */void addRequestField(final String key, final String value) {
        // Headers persist in this instance and are sent with every later GET and POST; a repeated
        // key replaces the earlier value.
        mRequestHeaders.put(key, value);
    }

    /*
     * 通信状態を判定します
     */
    private boolean isCanceled() {
        return mIsCanceled;
    }

    /*
     * HTTP接続のストリームをオープンします
     */
    private InputStream openHttpStream(final String urlString, final String proxyHost, final int proxyPort, final int readTimeout, final int httpConnectTimeout) {

        InputStream in = null;

        try {
            // A malformed URL throws MalformedURLException here, which is mapped to
            // ApplicationException below.
            final URL url = new URL(urlString);
            final Set headerKeys;

            /* HTTP接続をオープン */
            if (proxyHost != null) {
                // The proxy is used only when proxyHost is non-null, and proxyPort is ignored
                // otherwise. InetSocketAddress tries to resolve the proxy host name at this point.
                mHttp = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            } else {
                mHttp = (HttpURLConnection)url.openConnection();
            }

            mHttp.setRequestMethod(GET);

            headerKeys = mRequestHeaders.keySet();
            for (final Iterator i = headerKeys.iterator(); i.hasNext();) {
                final String headerKey = (String)i.next();
                mHttp.setRequestProperty(headerKey, (String)mRequestHeaders.get(headerKey));
            }

            mHttp.setConnectTimeout(httpConnectTimeout);
            mHttp.setReadTimeout(readTimeout);

            // Connecting and reading the response use the timeouts set just above, in
            // milliseconds; under HttpURLConnection rules, 0 means wait without limit.
            mHttp.connect();

            /* HTTP Response取得 */
            final int responseCode = mHttp.getResponseCode();

            switch (responseCode) {
            /*
             * Response HTTP_OK
             */
            case HttpURLConnection.HTTP_OK:
                /* Response Header取得 */
                mHttpResponseHeaders = mHttp.getHeaderFields();
                in = mHttp.getInputStream();
                break;

            default:
                ScalarLogger.d(TAG, "httpGet Response Code is not HTTP_OK " + responseCode + ": " + urlString);
                mHttp.disconnect();
                // HttpException is not an IOException, so this throw passes the catch blocks below
                // and reaches the caller unchanged.
                throwException(responseCode);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException, ConnectException, MalformedURLException and SSLException are
            // all IOExceptions. They must be caught before the final IOException branch, or they
            // would be reported as NetworkError.
            ScalarLogger.e(TAG, "openHttpStream SocketTimeoutException occured! " + urlString);
            throwSocketTimeoutException();

        } catch (ConnectException err) {
            // 接続失敗もタイムアウトとして扱う
            throwSocketTimeoutException();

        } catch (MalformedURLException e) {
            ScalarLogger.e(TAG, "openHttpStream MalformedURLException occured! " + urlString);
            throwApplicationException();

        } catch (SSLException e) {
            ScalarLogger.e(TAG, "openHttpStream SSLException occured! " + urlString);
            throwSSLException();

        } catch (IOException e) {
            ScalarLogger.e(TAG, "openHttpStream IOException occured! " + urlString);
            throwNetworkException();
        }

        // Non-null only for status 200, since every other path has thrown.
        return in;
    }

    /*
     * GET要求、レスポンス取得します
     */
    /* package */String httpGet(final String url, final int readTimeout) {
        // Uses no proxy and, through the four-argument overload, the 4000 ms default connect
        // timeout.
        return httpGet(url, null, 0, readTimeout);
    }

    /*
     * GET要求、レスポンス取得します
     */
    /* package */String httpGet(final String url, final int readTimeout, final int httpConnectTimeout) {
        // Uses no proxy and the connect timeout chosen by the caller.
        return httpGet(url, null, 0, readTimeout, httpConnectTimeout);
    }

    /*
     * GET要求、レスポンス取得します
     */
    /* package */String httpGet(final String urlString, final String proxyHost, final int proxyPort, final int readTimeout) {
        // Fills in HTTP_CONNECT_TIMEOUT, 4000 ms, as the connect timeout.
        return httpGet(urlString, proxyHost, proxyPort, readTimeout, HTTP_CONNECT_TIMEOUT);
    }

    /*
     * POST要求、レスポンス取得します
     */
    private InputStream openHttpStreamPost(final String urlString, final String proxyHost, final int proxyPort, final String requestData, final int readTimeout) {
        InputStream in = null;

        try {

            final URL url = new URL(urlString);
            final Set headerKeys;

            /* HTTP接続をオープン */
            if (proxyHost != null) {
                mHttp = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            } else {
                mHttp = (HttpURLConnection)url.openConnection();
            }

            // Here the headers are applied before the method is set, while GET sets the method
            // first. In both cases this happens before the connection opens, which
            // HttpURLConnection requires for request properties.
            headerKeys = mRequestHeaders.keySet();
            for (final Iterator i = headerKeys.iterator(); i.hasNext();) {
                final String headerKey = (String)i.next();
                mHttp.setRequestProperty(headerKey, (String)mRequestHeaders.get(headerKey));
            }

            mHttp.setRequestMethod(POST);
            // POST always uses the 4000 ms default connect timeout; only the read timeout can be
            // chosen.
            mHttp.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            mHttp.setReadTimeout(readTimeout);
            mHttp.setDoInput(true);
            // setDoOutput(true) must come before getOutputStream. getOutputStream opens the
            // connection, so the later connect() has no further effect.
            mHttp.setDoOutput(true);

            final OutputStream out = mHttp.getOutputStream();
            OutputStreamWriter writer = null;

            try {
                try {
                    // The request body is encoded as UTF-8 regardless of any Content-Type header
                    // in mRequestHeaders.
                    writer = new OutputStreamWriter(out, UTF8);

                    // A null requestData makes write throw NullPointerException, which none of
                    // these catch blocks handles.
                    writer.write(requestData);
                    writer.flush();
                } catch (UnsupportedEncodingException e) {
                    // These HttpExceptions leave through the finally block, which still closes the
                    // writer and the stream. If a close there throws an IOException, it replaces
                    // the HttpException and surfaces as NetworkError.
                    throwApplicationException();
                } catch (IOException e) {
                    throwApplicationException();
                }
            } finally {
                if (writer != null) {
                    writer.close();
                }

                if (out != null) {
                    out.close();
                }
            }

            mHttp.connect();

            /* HTTP Response取得 */
            final int responseCode = mHttp.getResponseCode();

            switch (responseCode) {
            /*
             * Response HTTP_OK
             */
            case HttpURLConnection.HTTP_OK:
                /* Response Header取得 */
                mHttpResponseHeaders = mHttp.getHeaderFields();
                in = mHttp.getInputStream();
                break;

            default:
                ScalarLogger.d(TAG, "httpPost Response Code is not HTTP_OK " + responseCode + ": " + urlString);
                mHttp.disconnect();
                // As in openHttpStream, the IOException branches below do not catch this
                // HttpException.
                throwException(responseCode);
            }

        } catch (SocketTimeoutException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost SocketTimeoutException occured! " + urlString);
            throwSocketTimeoutException();

        } catch (ConnectException err) {
            // 接続失敗もタイムアウトとして扱う
            throwSocketTimeoutException();

        } catch (MalformedURLException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost MalformedURLException occured! " + urlString);
            throwApplicationException();

        } catch (SSLException e) {
            ScalarLogger.e(TAG, "openHttpStream SSLException occured! " + urlString);
            throwSSLException();

        } catch (IOException e) {
            ScalarLogger.e(TAG, "openHttpStreamPost IOException occured! " + urlString);
            throwNetworkException();
        }

        return in;
    }

    /*
     * POST要求、レスポンス取得します
     */
    /* package */String httpPost(final String url, final String requestData, final int readTimeout) throws HttpException {

        // Same copy loop as httpGet: 100 KB per read, checked for cancellation between reads, and
        // decoded with the platform default charset.
        final int bufferSize = 100 * 1024; // 100KB
        String ret = null;
        final InputStream in;
        final ByteArrayOutputStream inBuffer;
        final byte[] buffer = new byte[bufferSize];

        /*
         * 通信状態を初期化
         */
        mIsCanceled = false;

        in = openHttpStreamPost(url, null, 0, requestData, readTimeout);
        // Unlike httpGet, a null stream is not reported as an error; the method falls through and
        // returns an empty string.
        if (in != null) {
            inBuffer = new ByteArrayOutputStream();

            try {
                while (!isCanceled()) {
                    final int bytes = in.read(buffer);
                    if (bytes < 0) {
                        break;
                    }
                    inBuffer.write(buffer, 0, bytes);
                }
            } catch (IOException e) {
                ScalarLogger.d(TAG, "httpPost read exception occured! " + url);
                closeHttpStream(in, inBuffer);
                throwApplicationException();
            }

            ret = new String(inBuffer.toByteArray());
            closeHttpStream(in, inBuffer);
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /*
     * HTTPResponseに ApplicationException を設定します
     */
    private void throwApplicationException() {
        final HttpException ex = new HttpException();
        ex.setResponse(HttpResponse.ApplicationException);
        // sneakyThrow never returns a value; writing throw here tells the compiler that the method
        // ends at this point.
        throw HttpClient.<RuntimeException>sneakyThrow(ex);
    }

    /*
     * 取得したステータスコードからHTTPResponseを取得します
     */
    private void throwException(final int statusCode) {
        final HttpException ex = new HttpException();

        // Maps HTTP status codes to reasons. Any code not listed, such as 302 or 413, becomes
        // Unknown, and HTTP_OK returns without throwing.
        switch (statusCode) {
        // 成功
        case HttpURLConnection.HTTP_OK:
            return;

        // Created
        case HttpURLConnection.HTTP_CREATED:
            ex.setResponse(HttpResponse.Created);
            break;

        // BadRequest
        case HttpURLConnection.HTTP_BAD_REQUEST:
            ex.setResponse(HttpResponse.BadRequest);
            break;

        // Unauthorized
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            ex.setResponse(HttpResponse.Unauthorized);
            break;

        // Forbidden
        case HttpURLConnection.HTTP_FORBIDDEN:
            ex.setResponse(HttpResponse.Forbidden);
            break;

        // NotFound
        case HttpURLConnection.HTTP_NOT_FOUND:
            ex.setResponse(HttpResponse.NotFound);
            break;

        // NotAcceptable
        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            ex.setResponse(HttpResponse.NotAcceptable);
            break;

        // RequestTimeout
        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            // Status 408 is reported as NetworkError, not as the RequestTimeout value.
            ex.setResponse(HttpResponse.NetworkError);
            break;

        // InternalServerError
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            ex.setResponse(HttpResponse.InternalServerError);
            break;

        // NotImplemented
        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            ex.setResponse(HttpResponse.NotImplemented);
            break;

        // ServiceUnavailable
        case HttpURLConnection.HTTP_UNAVAILABLE:
            ex.setResponse(HttpResponse.ServiceUnavailable);
            break;

        default:
            ex.setResponse(HttpResponse.Unknown);
            break;
        }

        throw HttpClient.<RuntimeException>sneakyThrow(ex);
    }

    /*
     * HTTPResponseに NetworkError を設定します
     */
    private void throwNetworkException() {
        final HttpException ex = new HttpException();
        ex.setResponse(HttpResponse.NetworkError);
        throw HttpClient.<RuntimeException>sneakyThrow(ex);
    }

    /*
     * HTTPResponseに SSLException を設定します
     */
    private void throwSSLException() {
        final HttpException ex = new HttpException();
        ex.setResponse(HttpResponse.SSLException);
        throw HttpClient.<RuntimeException>sneakyThrow(ex);
    }

    /*
     * HTTPResponseに SocketTimeoutError を設定します
     */
    private void throwSocketTimeoutException() {
        final HttpException ex = new HttpException();
        ex.setResponse(HttpResponse.SocketTimeoutError);
        throw HttpClient.<RuntimeException>sneakyThrow(ex);
    }

    /*
     * 検査例外(HttpException)を宣言なしで送出します
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original HttpException
        // propagates. Because T is inferred as RuntimeException at the call sites, the compiler
        // does not require a throws clause for it.
        throw (T) thrown;
    }
}
