/*
 * Holds a downloaded file and its JSON metadata as a loader result, and renders both as an
 * indented JSON string. The file and the metadata are kept as given and may be null.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.draratro.csx.quiver.dataloader.DataLoaderResult} interface implementation class for common use. <br/>
 * The instance of this class has downloaded file and metadata of the file.
 */
public class DataLoaderCommonResult implements DataLoaderResult {
    private static final String TAG = DataLoaderCommonResult.class.getSimpleName();

    private final File downloadedFile;
    private final JSONObject metadata;

    public DataLoaderCommonResult(File file, JSONObject metadata) {
        downloadedFile = file;
        this.metadata = metadata;
    }

    @Override
    public File getFile() {
        return downloadedFile;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            // A null file is written as the literal string "null", so the path key is present in
            // every rendered string.
            json.put("downloaded_file_path", (downloadedFile != null) ? downloadedFile.getAbsolutePath() : "null");
            // With org.json, a null metadata value removes the key rather than storing it.
            json.put("metadata", metadata);

            // Each nesting level is indented by 4 spaces.
            return json.toString(4);
        } catch (JSONException e) {
            DataLoaderLogger.getInstance().debug(TAG, "Failed to make JSON string. Error: %s", e.toString());
        }

        // Reached only when building the JSON throws; it falls back to Object's default
        // class-and-hash string.
        return super.toString();
    }

}
