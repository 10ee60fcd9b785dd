/*
 * Downloads resources over HTTP with OkHttp, building a fresh client from one shared builder for
 * every request so that timeouts, proxy, interceptors and the connection pool stay the same while
 * the cache can differ per request. The constructor prepares that builder and the User-Agent
 * string once. fetchCached and fetchUncached both go through execute, which records the newest
 * call under a lock so that cancelCurrentCall can cancel it from another thread. Only the most
 * recently started call is tracked.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A class that can be used to download resource using http.
 */
public class DataLoaderHttpClient {

    /**
     * Guards currentCall and the shared builder, so that setting the cache and building the client
     * happen as one step and a concurrent request cannot build with another request's cache.
     */
    private final Object lock = new Object();

    private String userAgent;

    private final Cache cache;

    /**
     * Overwritten by each execute and never cleared, so it may refer to a call that has already
     * finished.
     */
    private Call currentCall;


    private final OkHttpClient.Builder clientBuilder;

    public DataLoaderHttpClient(LoaderConfig loaderConfig, ConnectionPool connectionPool, Cache httpCache, Interceptor cacheControlInterceptor) {
        cache = httpCache;

        LoggingInterceptorFactory loggingInterceptorFactory = new LoggingInterceptorFactory();
        // A single timeout value from the config, in seconds, is applied to connect, write and
        // read alike.
        clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptorFactory.create(LoggingInterceptorType.CALL))
                .addNetworkInterceptor(loggingInterceptorFactory.create(LoggingInterceptorType.NETWORK))
                .connectionPool(connectionPool)

                .connectTimeout(loaderConfig.getTimeout(), TimeUnit.SECONDS)
                .writeTimeout(loaderConfig.getTimeout(), TimeUnit.SECONDS)
                .readTimeout(loaderConfig.getTimeout(), TimeUnit.SECONDS);
                        
        
        if (loaderConfig.getProxy() != null) {
            clientBuilder.proxy(loaderConfig.getProxy());
        }

        // Network interceptors run in the order they are added: network logging first, then this
        // cache-control interceptor, then the config's interceptor.
        if (cacheControlInterceptor != null) {
            clientBuilder.addNetworkInterceptor(cacheControlInterceptor);
        }
        
        if (loaderConfig.getInterceptor() != null) {
            clientBuilder.addNetworkInterceptor(loaderConfig.getInterceptor());
        }

        userAgent = buildUserAgent(loaderConfig);
    }

    /**
     * Puts the library name and version first, then fills the comment and name slots with the
     * config's user agent, cache directory and auth token.
     */
    private String buildUserAgent(LoaderConfig loaderConfig) {
        return new UserAgent.Builder("DataLoader", DataLoaderVersion.getVersion())
                .setAppComment1(loaderConfig.getUserAgent())
                .setAppName(loaderConfig.getCacheDirectory())
                .setAppComment2(loaderConfig.getAuthToken())
                .build()
                .toString();
    }

    private Response execute(String url, Headers headers, CacheControl cacheControl, Cache cacheToUse) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        // Set after headers(), which replaces the whole header set; in the other order the
        // User-Agent would be wiped. header() also replaces any User-Agent the caller passed in.
        requestBuilder.header("User-Agent", userAgent);
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }

        Call call;
        synchronized (lock) {
            // Passing a null cache here builds a client without HTTP caching, which is how
            // fetchUncached bypasses it.
            call = currentCall = clientBuilder.cache(cacheToUse).build().newCall(requestBuilder.build());
        }
        // Runs outside the lock, so cancelCurrentCall can acquire the lock and cancel while this
        // call is blocked.
        return call.execute();
    }

    public Response fetchCached(String url, Headers headers, CacheControl cacheControl) throws IOException {
        return execute(url, headers, cacheControl, cache);
    }

    public void cancelCurrentCall() {
        synchronized (lock) {
            if (currentCall != null) {
                currentCall.cancel();
            }
        }
    }

    public Response fetchUncached(String url, Headers headers, CacheControl cacheControl) throws IOException {
        return execute(url, headers, cacheControl, null);
    }
}
