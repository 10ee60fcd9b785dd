/*
 * Holds a downloaded file and its metadata JSON as a data loader result. getVersion reads the
 * whole file and decodes it as a string in the loader's default charset, so the version is the
 * file's entire content. toString renders the path and the metadata as indented JSON for logging.
 * Instances are built from loader metadata by the callback adapter and the future.
 */
package com.draratro.csx.quiver.dataloader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderDefaults;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which implements the {@link DataLoaderResult} for a downloaded file.
 */
public class DataLoaderFileResult implements DataLoaderResult {
    private static final String TAG = "a";

    private final File file;
    private final JSONObject metadata;

    public DataLoaderFileResult(File file, JSONObject metadata) {
        this.file = file;
        this.metadata = metadata;
    }

    /**
     * Swallows close failures and only logs them, so a close error in the finally block cannot
     * replace an exception already thrown while reading.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DataLoaderLogger.getInstance().debug(TAG, "Failed to close input stream. Details: %s", e.toString());
            }
        }
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getVersion() {
        // No file means an empty URL in the loader metadata; this is reported as a null version,
        // not as an exception.
        if (file == null) {
            DataLoaderLogger.getInstance().warn(TAG, "No downloaded data.");
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1. A 2500-byte file takes three reads
            // of 1024, 1024 and 452 bytes.
            final int NUMBER_OF_BYTES_READ_FROM_FILE = 1024;

            byte[] bytes = new byte[NUMBER_OF_BYTES_READ_FROM_FILE];
            int numberOfReadBytes;
            while ((numberOfReadBytes = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, numberOfReadBytes);
            }
            // The content is not trimmed, so a file holding "1.2\n" yields a version that includes
            // the trailing newline.
            String version = byteArrayOutputStream.toString(LoaderDefaults.DEFAULT_CHARSET.name());
            return version;
        } catch (FileNotFoundException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Failed to open the downloaded file.");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to open the downloaded file: [%s], Error: %s", file.getAbsolutePath(),
                    e.toString());
            throw new DataLoaderExecutionException("Failed to open the downloaded file. Check getCause() for details.", e);
        } catch (IOException e) {
            DataLoaderLogger.getInstance().warn(TAG, "Failed to read the downloaded file. ");
            DataLoaderLogger.getInstance().debug(TAG, "Failed to read the downloaded file. [%s], Error: %s", file.getAbsolutePath(),
                    e.toString());
            throw new DataLoaderExecutionException("Failed to read the downloaded file. Check getCause() for details.", e);
        } finally {
            // Runs on success and on failure alike; inputStream is still null when opening the
            // file fails.
            closeQuietly(inputStream);
        }
    }

    /**
     * Describe downloaded file path and metadata.<br>
     * e.g. JSON format<br>
     *
     * <pre>
     * {@code
     * {
     *   "downloaded_file_path": "/hoge/hoge/hoge.zip",
     *   "metadata": {
     *     [The metadata]: [value],
     *     ...
     *   }
     * }
     * </pre>
     *
     * @return Description about downloaded file path and metadata in JSON string.
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // A missing file is written as the text "null", not as a JSON null.
            jsonObject.put("downloaded_file_path", file != null ? file.getAbsolutePath() : "null");
            jsonObject.put("metadata", metadata);
            // The argument 4 indents nested objects by four spaces.
            return jsonObject.toString(4);
        } catch (JSONException e) {
            DataLoaderLogger.getInstance().debug(TAG, "Failed to make JSON string. Error: %s", e.toString());
            // Falls back to Object's identity string so that toString never throws.
            return super.toString();
        }
    }
}
