/*
 * Holds, as an immutable set of references, what one download produced: the resource URL it came
 * from, the local file path and the JSON metadata stored with it. The two getters return those
 * references, and toString gives a readable JSON dump for logging. The URL is kept only for
 * toString, as no getter returns it.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DownloadedLoaderResource holds information about a downloaded resource.
 */
public class DownloadedLoaderResource implements LoaderResource {

    private final LoaderResourceUrl resourceUrl;
    private final String filePath;
    private final JSONObject metadata;

    /**
     * @param resourceUrl the URL of the resource.
     * @param filePath a downloaded file path.
     * @param metadata metadata associated with downloaded content.
     */
    public DownloadedLoaderResource(final LoaderResourceUrl resourceUrl, final String filePath, final JSONObject metadata) {
        this.resourceUrl = resourceUrl;
        this.filePath = filePath;
        this.metadata = metadata;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public JSONObject getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();

        // String.valueOf turns a null URL or path into the text "null" instead of failing. The
        // metadata goes in as an indented string, not a nested object, and the whole result is
        // indented by four spaces.
        try {
            json.put("resource_url", String.valueOf(resourceUrl));
            json.put("downloaded_file_path", String.valueOf(filePath));
            json.put("metadata", String.valueOf(metadata.toString(4)));
            return json.toString(4);
        } catch (final JSONException e) {
            // If building the JSON throws, fall back to the default Object description.
            return super.toString();
        }
    }

}
