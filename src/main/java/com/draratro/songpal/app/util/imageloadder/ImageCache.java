/*
 * Holds decoded bitmaps in memory, keyed by download request, so NetworkImageLoader can answer
 * repeated requests without downloading again.
 */
package com.draratro.songpal.app.util.imageloadder;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private LruCache<NetworkImageLoader.ImageDownloadRequest, Bitmap> bitmapCache =
            new LruCache<NetworkImageLoader.ImageDownloadRequest, Bitmap>(10 * 1024 * 1024) {
                @Override
                protected int sizeOf(NetworkImageLoader.ImageDownloadRequest key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public void putBitmap(NetworkImageLoader.ImageDownloadRequest request, Bitmap bitmap) {
        if (bitmapCache.get(request) == null) {
            bitmapCache.put(request, bitmap);
        }
    }

    public Bitmap getBitmap(NetworkImageLoader.ImageDownloadRequest request) {
        return bitmapCache.get(request);
    }

}
