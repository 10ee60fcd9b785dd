/*
 * Wraps a single LoaderConfig and forwards each fluent setter to one LoaderConfig setter,
 * returning this so that calls can be chained. When the wrapped config throws
 * UnknownLoaderException, the setter logs a short message at error level and the exception message
 * at debug level. It then rethrows a DataLoaderIllegalArgumentException with the original
 * exception as cause. The constructor stores the given reference, so setters change that same
 * object, and getInternalConfig returns it to DataLoaderImpl.setConfig.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.DataLoaderConfig;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.UnknownLoaderException;

/**
 * Data Loader configuration object
 *
 */
public class DataLoaderConfigImpl implements DataLoaderConfig {

    private static final String TAG = "e";

    /**
     * Every setter changes this object in place; none of them builds a new config.
     */
    private final LoaderConfig loaderConfig;

    /**
     * No null check is made, so a null argument fails with a NullPointerException on the first
     * setter, getter or toString call.
     */
    public DataLoaderConfigImpl(LoaderConfig loaderConfig) {
        this.loaderConfig = loaderConfig;
    }

    @Override
    public DataLoaderConfig setDomain(final String domain) {
        try {
            // The domain value is stored as the loader's cache directory setting.
            loaderConfig.setCacheDirectory(domain);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set appId.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set appId. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appId.", e);
        }
    }

    @Override
    public DataLoaderConfig setResourceName(final String appName) {
        try {
            // The appName argument is forwarded unchanged as the loader's user agent.
            loaderConfig.setUserAgent(appName);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set appName.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set appName. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appName.", e);
        }
    }

    @Override
    public DataLoaderConfig setPlatformId(final String appKey) {
        try {
            // The appKey argument is forwarded unchanged as the loader's auth token.
            loaderConfig.setAuthToken(appKey);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set appVersion.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set appVersion. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set appVersion.", e);
        }
    }

    @Override
    public DataLoaderConfig setBaseUrl(final String downloadDirPath) {
        try {
            // The path argument is passed unchanged to the loader's base URL setter.
            loaderConfig.setBaseUrl(downloadDirPath);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set downloadDirPath.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set downloadDirPath. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set downloadDirPath.", e);
        }
    }


    @Override
    public DataLoaderConfig setCacheUpdateCheckPolicy(final HttpCacheUpdateCheckPolicy cacheUpdatePolicy) {
        try {
            // The policy object is handed over as is; any check on null is left to the
            // LoaderConfig setter.
            loaderConfig.setUpdateCheckPolicy(cacheUpdatePolicy);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set cacheUpdateCheckPolicy.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set cacheUpdateCheckPolicy. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set cacheUpdateCheckPolicy.", e);
        }
    }

    @Override
    public DataLoaderConfig setMaxRetries(final int httpTimeoutSec) {
        try {
            // The int is stored as the loader timeout, so for example setMaxRetries(30) results in
            // setTimeout(30), in whatever unit LoaderConfig uses.
            loaderConfig.setTimeout(httpTimeoutSec);
            return this;
        } catch (UnknownLoaderException e) {
            DataLoaderLogger.getInstance().error(TAG, "Failed to set httpTimeoutSec.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to set httpTimeoutSec. Error: %s", e.getMessage());
            throw new DataLoaderIllegalArgumentException("Failed to set httpTimeoutSec.", e);
        }
    }

    @Override
    public LoaderConfig getInternalConfig() {
        // Returns the wrapped instance itself, so later setter calls on this wrapper still change
        // what the caller received.
        return loaderConfig;
    }

    @Override
    public String getGroupName() {
        return loaderConfig.getGroupName();
    }

    @Override
    public String toString() {
        // Builds the text from the wrapped config's own toString, so the output follows whatever
        // LoaderConfig prints.
        return getClass().getSimpleName() + ": LoaderConfig=" + loaderConfig.toString();
    }
}
