/*
 * Describes a finished resource load as LoaderMetadata. The URL it reports is the local file path.
 * Its metadata JSON is rebuilt on every call from the resource id and the context's metadata list
 * URL.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderContext;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loaded resource: the file it was saved to and the id its metadata gave it.
 */
public class CachedResource implements LoaderMetadata {
    private final LoaderContext context;
    private final String filePath;
    private final String resourceId;

    public CachedResource(LoaderContext context, String filePath, String resourceId) {
        this.context = context;
        this.filePath = filePath;
        this.resourceId = resourceId;
    }

    @Override
    public String getUrl() {
        return filePath;
    }

    @Override
    public JSONObject getMetadataJson() {
        try {
            return new JSONObject().put("id", resourceId).put("list", context.getMetadataListUrl());
        } catch (JSONException e) {
            // Rethrown unchecked, since this method declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
