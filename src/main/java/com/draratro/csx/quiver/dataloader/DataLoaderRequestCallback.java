/*
 * Receives progress for a request as a byte count against a total, then a finishing call that
 * carries an error and a result.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderException;

public interface DataLoaderRequestCallback {
    void onProgress(DataLoaderRequest request, long bytesDone, long bytesTotal);

    void onFinished(DataLoaderRequest request, DataLoaderException error, DataLoaderResult result);
}
