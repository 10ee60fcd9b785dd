/*
 * Holds a loader group's mutable settings, with defaults taken from the Android context. Each
 * setter validates its argument, turns relative directory paths into absolute ones, and returns
 * this for chaining. The copy constructor gives a snapshot whose later changes leave the source
 * alone, though both share the same interceptor and proxy objects.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.Context;

import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.UnknownLoaderException;

import java.io.File;
import java.net.Proxy;

import okhttp3.Interceptor;

/**
 * The settings of a loader group. Directories given as relative paths stand under the app's
 * files directory (downloads) and cache directory (cache).
 */
public class LoaderConfigImpl implements LoaderConfig {
    private final Context context;
    private final String groupName;
    private String baseUrl;
    /**
     * By default a failed update check falls back to the cached copy.
     */
    private HttpCacheUpdateCheckPolicy updateCheckPolicy = HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR;
    /**
     * setTimeout accepts only values above zero.
     */
    private int timeout = 30;
    private String cacheDirectory;
    private String userAgent;
    private String authToken;
    private Interceptor interceptor;
    private Proxy proxy;

    public LoaderConfigImpl(Context context, String groupName) {
        this.context = context;
        this.groupName = groupName;
        // The default is an absolute path under the files directory; setBaseUrl resolves its
        // argument against the same root.
        this.baseUrl = new File(context.getFilesDir(), "com.draratro.csx.quiver.dataloader").getPath();
        // The default cache directory sits under the app's cache directory.
        this.cacheDirectory = new File(context.getCacheDir(), "com.draratro.csx.quiver.dataloader").getPath();
    }

    /**
     * Copies every field, so a config handed to a running task keeps its values when the source
     * changes later.
     */
    public LoaderConfigImpl(LoaderConfigImpl source) {
        this.context = source.context;
        this.groupName = source.groupName;
        this.baseUrl = source.baseUrl;
        this.updateCheckPolicy = source.updateCheckPolicy;
        this.timeout = source.timeout;
        this.cacheDirectory = source.cacheDirectory;
        this.userAgent = source.userAgent;
        this.authToken = source.authToken;
        this.interceptor = source.interceptor;
        this.proxy = source.proxy;
    }

    /**
     * Absolute paths are kept as given and relative ones are joined to root; for example, with
     * root /data/files, "dl" gives /data/files/dl and "/sdcard/dl" stays /sdcard/dl.
     */
    private static String resolve(File root, String path) {
        File f = new File(path);
        return f.isAbsolute() ? f.getPath() : new File(root, path).getPath();
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public LoaderConfig setBaseUrl(String baseUrl) {
        // Null and empty values are rejected before resolving, and the previous value is kept.
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new UnknownLoaderException("Download directory must not be empty.");
        }
        this.baseUrl = resolve(context.getFilesDir(), baseUrl);
        return this;
    }

    @Override
    public LoaderConfig setUpdateCheckPolicy(HttpCacheUpdateCheckPolicy updateCheckPolicy) {
        if (updateCheckPolicy == null) {
            throw new UnknownLoaderException("Update check policy must not be null.");
        }
        this.updateCheckPolicy = updateCheckPolicy;
        return this;
    }

    @Override
    public LoaderConfig setTimeout(int timeout) {
        // Zero and negative values are rejected, and the previous timeout stays.
        if (timeout <= 0) {
            throw new UnknownLoaderException("Timeout must be positive: " + timeout);
        }
        this.timeout = timeout;
        return this;
    }

    @Override
    public LoaderConfig setCacheDirectory(String cacheDirectory) {
        if (cacheDirectory == null || cacheDirectory.isEmpty()) {
            throw new UnknownLoaderException("Cache directory must not be empty.");
        }
        this.cacheDirectory = resolve(context.getCacheDir(), cacheDirectory);
        return this;
    }

    @Override
    public LoaderConfig setUserAgent(String userAgent) {
        // Stored as given, null included, with no validation; setAuthToken behaves the same way.
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public LoaderConfig setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public Interceptor getInterceptor() {
        return interceptor;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public HttpCacheUpdateCheckPolicy getUpdateCheckPolicy() {
        return updateCheckPolicy;
    }

    @Override
    public Proxy getProxy() {
        return proxy;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public String getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public String toString() {
        // The user agent, auth token, interceptor and proxy are left out of this text.
        return "LoaderConfigImpl{group=" + groupName + ", downloadDir=" + baseUrl + ", cacheDir=" + cacheDirectory
                + ", timeout=" + timeout + ", policy=" + updateCheckPolicy + "}";
    }
}
