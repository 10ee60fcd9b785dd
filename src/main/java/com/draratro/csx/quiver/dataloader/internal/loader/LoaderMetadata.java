/*
 * Result of a finished task: its url plus a JSON metadata object.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

import org.json.JSONObject;

public interface LoaderMetadata {
    String getUrl();

    JSONObject getMetadataJson();
}
