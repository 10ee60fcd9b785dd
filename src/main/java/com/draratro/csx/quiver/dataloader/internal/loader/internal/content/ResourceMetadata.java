/*
 * Fetches the metadata list during construction. It tries the primary server first, then the
 * fallback server when a fallback root is given, and then, if the update-check policy allows, the
 * cached copy of the primary list. The first success is parsed as JSON, and its source URL is kept
 * so that the list's file URL resolves against that server. Failures end as MetadataException, or
 * as CancelledLoaderException when the task was cancelled.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.CancelledLoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.MetadataException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.DataLoaderHttpClient;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.LoaderGroup;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.TaskState;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.TaskStateTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata list of a resource, fetched when this is created: a JSON object naming the
 * resource's file ("url", relative to the list) and its SHA-256 ("digest"), with an optional
 * "id". The list goes through the group's HTTP cache; when the server cannot be reached, the
 * update-check policy decides between the cached list and failing. A fallback server is tried
 * before the cache.
 */
public class ResourceMetadata {
    private static final String TAG = "ResourceMetadata";

    private final JSONObject json;
    /**
     * The URL the text actually came from; a read from the cache records the primary URL.
     */
    private final String listUrl;

    public ResourceMetadata(LoaderGroup loaderGroup, TaskStateTracker taskState, DataLoaderHttpClient httpClient,
            LoaderConfig loaderConfig, LoaderContext context, String resourceKey, URL fallbackRoot, Headers headers) {
        String primary = context.getMetadataListUrl();
        String fetched;
        String from = primary;
        try {
            fetched = fetch(httpClient, primary, headers, null);
        } catch (IOException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Metadata list of [%s] could not be fetched: %s", resourceKey, e.toString());
            // Only IOExceptions lead to the fallback; runtime errors from the client propagate at
            // once.
            fetched = null;
            if (fallbackRoot != null) {
                from = context.getMetadataListUrl(fallbackRoot.toString());
                try {
                    fetched = fetch(httpClient, from, headers, null);
                } catch (IOException e2) {
                    DataLoaderLogger.getInstance().warn(TAG, "Fallback metadata list could not be fetched: %s", e2.toString());
                }
            }
            if (fetched == null) {
                // A cancel aborts the HTTP call and shows up as the failures above, so the state
                // is checked before falling back to the cache.
                if (taskState.currentState() == TaskState.CANCELLED) {
                    throw new CancelledLoaderException("Task got cancelled.");
                }
                if (loaderConfig.getUpdateCheckPolicy() != HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR) {
                    // The primary failure is kept as the cause, not the fallback failure.
                    throw new MetadataException("Failed to fetch metadata list. Check getCause() for details.", e);
                }
                from = primary;
                try {
                    // FORCE_CACHE allows only a stored response and sends no network request.
                    fetched = fetch(httpClient, primary, headers, CacheControl.FORCE_CACHE);
                } catch (IOException e3) {
                    throw new MetadataException("Metadata list is neither reachable nor cached.", e);
                }
            }
        }
        this.listUrl = from;
        try {
            // Every path that reaches this point has text, so only malformed JSON or a top level
            // that is not an object fails here.
            this.json = new JSONObject(fetched);
        } catch (JSONException e) {
            throw new MetadataException("Metadata list is not a JSON object. Please check metadata list file.", e);
        }
    }

    /**
     * The response is closed after its body has been read into a string. A non-2xx status or a
     * missing body becomes an IOException, so callers treat it like a network failure.
     */
    private static String fetch(DataLoaderHttpClient httpClient, String url, Headers headers, CacheControl cacheControl)
            throws IOException {
        try (Response response = httpClient.fetchCached(url, headers, cacheControl)) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The file's absolute URL, or null when the list names none.
     */
    public String getFileUrl() {
        String url = json.optString("url", null);
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return new URL(new URL(listUrl), url).toString();
        } catch (MalformedURLException e) {
            // When either URL cannot be parsed, the raw value is returned unresolved.
            return url;
        }
    }

    public String getDigest() {
        return json.optString("digest", null);
    }

    /**
     * The "id" of the list, or the file URL when it has none.
     */
    public String getResourceId() {
        // The file URL is computed even when an id exists, because it is passed as the fallback
        // argument.
        return json.optString("id", getFileUrl());
    }
}
