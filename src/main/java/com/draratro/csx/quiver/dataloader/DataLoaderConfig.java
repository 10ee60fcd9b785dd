/*
 * Declares a loader configuration whose setters each return the config, so calls can be chained.
 * It covers domain, resource, platform, base URL, cache update checks and retry count, and gives
 * access to the internal loader config.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;

public interface DataLoaderConfig extends Groupable {
    DataLoaderConfig setDomain(String domain);

    DataLoaderConfig setResourceName(String resourceName);

    DataLoaderConfig setPlatformId(String platformId);

    DataLoaderConfig setBaseUrl(String baseUrl);

    DataLoaderConfig setCacheUpdateCheckPolicy(HttpCacheUpdateCheckPolicy policy);

    DataLoaderConfig setMaxRetries(int maxRetries);

    LoaderConfig getInternalConfig();
}
