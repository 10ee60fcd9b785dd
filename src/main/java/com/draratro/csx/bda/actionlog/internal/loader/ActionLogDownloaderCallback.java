/*
 * Declares one completion callback, which receives the data-loader request along with a
 * data-loader exception and a data-loader result.
 */
package com.draratro.csx.bda.actionlog.internal.loader;

import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderException;

public interface ActionLogDownloaderCallback {
    void onComplete(DataLoaderRequest request, DataLoaderException error, DataLoaderResult result);
}
