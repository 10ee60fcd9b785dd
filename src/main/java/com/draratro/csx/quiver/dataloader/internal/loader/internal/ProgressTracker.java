/*
 * Passes each request on unchanged, adds the response's declared body length to a running total,
 * and logs the URL and status. The total can be read while requests are still in flight.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor that counts the bytes announced by the responses of one resource's load.
 */
public class ProgressTracker implements Interceptor {
    private static final String TAG = "ProgressTracker";

    private final String resourceId;
    private long announcedBytes;

    public ProgressTracker(String resourceId, long announcedBytes) {
        this.resourceId = resourceId;
        this.announcedBytes = announcedBytes;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        long length = response.body() != null ? response.body().contentLength() : -1;
        // Unknown lengths (-1) and empty bodies add nothing; for example, bodies of 1200 bytes and
        // of unknown length leave a start of 0 at 1200.
        if (length > 0) {
            synchronized (this) {
                announcedBytes += length;
            }
        }
        DataLoaderLogger.getInstance().verbose(TAG, "[%s] %s -> HTTP %d", resourceId, chain.request().url(), response.code());
        return response;
    }

    public synchronized long getAnnouncedBytes() {
        return announcedBytes;
    }
}
