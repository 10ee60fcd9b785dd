/*
 * Future that yields LoaderMetadata, with a callback for progress and completion reports.
 */
package com.draratro.csx.quiver.dataloader.internal.loader;

import java.util.concurrent.Future;

import okhttp3.Headers;

public interface DownloadTask extends Future<LoaderMetadata> {
    void setCallback(DownloadCallback callback);

    void enqueueWithHeaders(Headers headers, DownloadCallback callback);
}
