/*
 * Builds the User-Agent string and the OkHttp client used for uploads from an AnalyticsConfig. The
 * client reuses the connection pool the caller passes in and adds call and network logging
 * interceptors. It then adds the config's proxy and network interceptor, each only if the config
 * has one.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsVersion;
import com.draratro.csx.quiver.core.common.useragent.UserAgent;
import com.draratro.csx.quiver.core.http.LoggingInterceptorFactory;
import com.draratro.csx.quiver.core.http.LoggingInterceptorType;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public String buildUserAgent(AnalyticsConfig config) {
        return (new UserAgent.Builder(
                "Analytics",
                AnalyticsVersion.getVersion())
                .setAppName(config.getAppName())
                .setAppComment1(config.getAppComment1())
                .setAppComment2(config.getAppComment2()))
                .build().toString();
    }

    public OkHttpClient buildHttpClient(AnalyticsConfig config, ConnectionPool pool) {
        LoggingInterceptorFactory factory = new LoggingInterceptorFactory();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(factory.create(LoggingInterceptorType.CALL))
                .addNetworkInterceptor(factory.create(LoggingInterceptorType.NETWORK))
                .connectionPool(pool)
                .connectTimeout(config.getTimeoutSeconds(), TimeUnit.SECONDS)
                .readTimeout(config.getTimeoutSeconds(), TimeUnit.SECONDS)
                .writeTimeout(config.getTimeoutSeconds(), TimeUnit.SECONDS);
        if (config.getHttpClientSetting() != null) {
            clientBuilder.proxy(config.getHttpClientSetting());
        }
        // This is added after the logging network interceptor, so it comes later in the network
        // chain.
        if (config.getNetworkInterceptor() != null) {
            clientBuilder.addNetworkInterceptor(config.getNetworkInterceptor());
        }
        return clientBuilder
                .build();
    }
}
