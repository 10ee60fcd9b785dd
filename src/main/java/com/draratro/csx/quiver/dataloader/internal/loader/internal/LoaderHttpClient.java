package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;
import com.draratro.csx.quiver.dataloader.DataLoaderVersion;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;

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
 * HTTP client wrapper whose in-progress call can be cancelled.
 */
public class LoaderHttpClient {
    /**
     * Shared by every call and changed per call (its cache), so after construction it is only
     * touched under lock.
     */
    private final OkHttpClient.Builder clientBuilder;
    private final Object lock = new Object();
    private final Cache cache;
    /**
     * Most recently created call and the target of cancel(); only assigned under lock.
     */
    private Call activeCall;
    private String userAgent;

    /**
     * Creates a new instance of the LoaderHttpClient, customized by the specified configuration.
     *
     * @param loaderConfig   a DataLoader configuration.
     * @param sharedPool     a shared connection pool.
     * @param sharedCache    a shared data cache.
     * @param networkLogger  an optional network interceptor.
     */
    public LoaderHttpClient(final LoaderConfig loaderConfig, final ConnectionPool sharedPool, final Cache sharedCache, final Interceptor networkLogger) {
        this.cache = sharedCache;

        LoggingInterceptorFactory loggingInterceptorFactory = new LoggingInterceptorFactory();

        // All three timeouts take the same configured value, read as seconds.
        clientBuilder = new OkHttpClient.Builder()
                .a(loggingInterceptorFactory.createInterceptor(LoggingInterceptorType.CALL))
                .b(loggingInterceptorFactory.createInterceptor(LoggingInterceptorType.NETWORK))
                .connectionPool(sharedPool)
                .a(loaderConfig.getTimeout(), TimeUnit.SECONDS)
                .b(loaderConfig.getTimeout(), TimeUnit.SECONDS)
                .c(loaderConfig.getTimeout(), TimeUnit.SECONDS);

        // Optional; skipped when the configuration supplies none.
        if (loaderConfig.getInterceptor() != null) {
            clientBuilder.a(loaderConfig.getInterceptor());
        }

        if (networkLogger != null) {
            clientBuilder.b(networkLogger);
        }

        if (loaderConfig.getNetworkInterceptor() != null) {
            clientBuilder.b(loaderConfig.getNetworkInterceptor());
        }

        // Built once, so every request from this instance sends the same value.
        userAgent = buildUserAgent(loaderConfig);
    }

    /**
     * Cancels any in-progress call.
     */
    public void cancel() {
        // Holding the lock keeps cancel() from racing the assignment of activeCall. Before the
        // first fetch there is no call, and this does nothing.
        synchronized (lock) {
            if (activeCall != null) {
                activeCall.cancel();
            }
        }
    }

    /**
     * Fetches a resource by URL using the shared OkHttpClient cache.
     *
     * @param dataUrl       a URL.
     * @param headers       a list of request headers.
     * @param cacheControl  cache control for the data request.
     * @return a {@link Response} object.
     */
    public Response fetchCached(String dataUrl, Headers headers, CacheControl cacheControl) {
        return executeCall(dataUrl, headers, cacheControl, cache);
    }

    /**
     * Fetches a resource by URL without reading from or writing to the shared OkHttpClient cache.
     *
     * @param dataUrl       a URL.
     * @param headers       a list of request headers.
     * @param cacheControl  cache control for the data request.
     * @return a {@link Response} object.
     */
    public Response fetchUncached(String dataUrl, Headers headers, CacheControl cacheControl) {
        // A null cache builds a client without a cache, so the response is neither read from nor
        // stored in the shared cache.
        return executeCall(dataUrl, headers, cacheControl, null);
    }

    private Response executeCall(String dataUrl, Headers headers, CacheControl cacheControl, Cache usedCache) {
        Request.Builder requestBuilder = new Request.Builder()
                .a(dataUrl);

        if (headers != null) {
            requestBuilder.headers(headers);
        }

        // Must come after headers(...), which replaces the whole header set and would drop a value
        // set before it.
        requestBuilder.a("User-Agent", userAgent);

        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }

        // Setting the cache and building must happen as one step: the builder is shared, so
        // another thread's cache(...) could otherwise slip in between them.
        final Call call;
        synchronized (lock) {

            OkHttpClient httpClient = clientBuilder
                    .cache(usedCache)
                    .build();

            call = httpClient.newCall(requestBuilder.build());
            activeCall = call;
        }

        // Runs outside the lock so cancel() can take the lock and abort this call while it blocks.
        return call.execute();
    }

    private String buildUserAgent(LoaderConfig config) {
        final String version = DataLoaderVersion.getVersion();
        UserAgent.Builder userAgentBuilder = new UserAgent.Builder("DataLoader", version)
                .appVersion(config.getAppVersion())
                .appName(config.getAppName())
                .appId(config.getAppId());
        return userAgentBuilder.build().toString();
    }
}
