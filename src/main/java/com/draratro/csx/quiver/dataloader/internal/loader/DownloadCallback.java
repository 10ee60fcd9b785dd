/*
 * Receives progress updates and a single finish report from a download task.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;

public interface DownloadCallback {
    void onProgress(long downloadedBytes, long totalBytes);

    /**
     * On finish, one of exception and result is expected to be null.
     */
    void onFinished(LoaderException exception, LoaderMetadata result);
}
