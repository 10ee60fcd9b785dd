/*
 * Settings for a loader group: base url, update-check policy, timeout, cache directory, user agent
 * and auth token. Each setter returns LoaderConfig so that calls can be chained. Interceptor and
 * proxy can only be read here, since the interface has no setters for them.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;

import java.net.Proxy;

import okhttp3.Interceptor;

public interface LoaderConfig extends Groupable {
    LoaderConfig setBaseUrl(String baseUrl);

    LoaderConfig setUpdateCheckPolicy(HttpCacheUpdateCheckPolicy updateCheckPolicy);

    LoaderConfig setTimeout(int timeoutMillis);

    LoaderConfig setCacheDirectory(String cacheDirectory);

    LoaderConfig setUserAgent(String userAgent);

    LoaderConfig setAuthToken(String authToken);

    String getUserAgent();

    String getAuthToken();

    Interceptor getInterceptor();

    String getBaseUrl();

    HttpCacheUpdateCheckPolicy getUpdateCheckPolicy();

    Proxy getProxy();

    int getTimeout();

    String getCacheDirectory();
}
