/*
 * Wraps one OkHttpClient that builds GET, POST and PATCH calls with JSON bodies and
 * caller-supplied headers. When the authenticator is an AbstractHttpAuthenticator, the client
 * carries an HttpAuthenticatorInterceptor that cancel() can reach; any other authenticator gets a
 * plain client, and cancel() then only logs. setTimeout replaces the client with a rebuilt copy,
 * so the methods that touch the client reference are synchronized, and calls made earlier keep the
 * old timeouts.
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Wrapper class of OkHttpClient.
 */
class HttpClient {

    private static final String logTag = "HttpClient";

    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient client = null;
    private HttpAuthenticatorInterceptor authInterceptor = null;
    /**
     * Used both as the pool's idle connection limit and as the dispatcher's concurrent request
     * limit; the dispatcher limit governs calls run with enqueue, not execute().
     */
    private final int maxRequests = 1;
    private final long keepAliveMinutes = 5;

    public HttpClient(final BdaAuthenticator authenticator) {
        if (authenticator instanceof AbstractHttpAuthenticator) {
            OptingManagerLogger.getLogger().info(logTag, "Use AbstractHttpAuthenticator");
            authInterceptor = new HttpAuthenticatorInterceptor((AbstractHttpAuthenticator) authenticator);
            client = new OkHttpClient.Builder()
                    .addInterceptor(authInterceptor)
                    .connectionPool(new ConnectionPool(maxRequests, keepAliveMinutes, TimeUnit.MINUTES))
                    .build();
        } else {
            OptingManagerLogger.getLogger().info(logTag, "Use CSXApiKeyAuthenticator");
            client = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(maxRequests, keepAliveMinutes, TimeUnit.MINUTES))
                    .build();
        }
        client.dispatcher().setMaxRequests(maxRequests);

    }

    private void checkUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            OptingManagerLogger.getLogger().error(logTag, "url is null or empty");
            throw new IllegalArgumentException("url is null or empty");
        }
    }

    /**
     * The url is checked first, so an empty url is reported even when the body is empty too; both
     * failures throw IllegalArgumentException.
     */
    private void checkUrlAndBody(String url, String body) {
        if (StringUtils.isEmpty(url)) {
            OptingManagerLogger.getLogger().error(logTag, "url is null or empty");
            throw new IllegalArgumentException("url is null or empty");
        }
        if (StringUtils.isEmpty(body)) {
            OptingManagerLogger.getLogger().error(logTag, "body is null or empty");
            throw new IllegalArgumentException("body is null or empty");
        }
    }

    /**
     * Headers are appended with addHeader, so a name already on the builder gets a second value
     * rather than being replaced; a null map adds nothing.
     */
    private Call buildCall(Map<String, String> headers, Request.Builder requestBuilder) {
        Request request = null;
        if (null != headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }

        request = requestBuilder.build();
        return client.newCall(request);
    }

    /**
     * Cancels only a pending token fetch in the interceptor; calls already sent are stopped by
     * cancelAllCalls instead.
     */
    public void cancel() {
        OptingManagerLogger.getLogger().info(logTag, "HttpClient was requested to cancel");

        if (authInterceptor != null) {
            // cancel auth interceptor
            authInterceptor.cancel();
        }
    }


    void cancelAllCalls() {
        client.dispatcher().cancelAll();
    }

    /**
     * The connect timeout stands for all three timeouts, since setTimeout always sets connect,
     * read and write to the same value.
     */
    public synchronized long getTimeoutMillis() {
        return client.connectTimeoutMillis();
    }

    public synchronized Call newGetCall(String url, Map<String, String> headers) {
        checkUrl(url);

        return buildCall(headers, new Request.Builder().url(url).get());
    }

    public synchronized Call newPatchCall(String url, String body, Map<String, String> headers) {
        checkUrlAndBody(url, body);

        RequestBody requestBody = RequestBody.create(jsonMediaType, body);

        return buildCall(headers, new Request.Builder().url(url).patch(requestBody));
    }

    public synchronized Call newPostCall(String url, String body, Map<String, String> headers) {
        checkUrlAndBody(url, body);

        RequestBody requestBody = RequestBody.create(jsonMediaType, body);

        return buildCall(headers, new Request.Builder().url(url).post(requestBody));
    }

    /**
     * For example, 30000 sets each timeout to 30 seconds. The new client is built from the current
     * one's settings, so the interceptor and pool carry over.
     */
    public synchronized void setTimeout(long timeoutMillis) {
        OkHttpClient.Builder newBuilder = client.newBuilder();

        newBuilder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        newBuilder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        newBuilder.writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        client = newBuilder.build();
    }
}
