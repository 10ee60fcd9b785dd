/*
 * Requests images from the shared NetworkImageLoader and tells a listener when each URL has loaded
 * or failed. Each instance keeps a set of in-flight requests, so a URL already being fetched is
 * not requested twice. Loaded bitmaps go into a per-instance cache keyed by URL. All results are
 * delivered through one shared download callback, which hops to the main thread before it touches
 * the set, the cache or the listener. The static loadImage is a separate one-shot path that writes
 * a bitmap straight into an ImageView, with no caching or de-duplication.
 */
package com.draratro.songpal.app.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.util.imageloadder.NetworkImageLoader;
import com.draratro.songpal.app.util.imageloadder.NetworkImageLoader.ImageDownloadCallback;
import com.draratro.songpal.app.util.imageloadder.NetworkImageLoader.ImageDownloadRequest;
import com.draratro.songpal.util.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageViewUtil {

    /**
     * Both methods receive the request URL as the tag, so a listener can look the bitmap up
     * afterwards with getCachedBitmap.
     */
    public interface Callback {
        void onImageLoaded(String tag);
        void onImageError(String tag);
    }

    /**
     * The listener is held weakly, so the caller must keep its own strong reference. Once the
     * listener is collected, results are still cached but nobody is notified.
     */
    private final WeakReference<Callback> callbackRef;
    /**
     * WeakHashMap holds its keys weakly, so an entry can disappear once nothing else strongly
     * references that URL string. A URL that has loaded can therefore still return null here
     * later.
     */
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();
    /**
     * Holds the requests that have started but not yet finished, failed or been cancelled.
     * requestImage adds to it on the caller's thread, and the posted callbacks remove from it on
     * the main thread.
     */
    private Set<ImageDownloadRequest> pendingRequests = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean useOriginalSize;
    private int targetWidth;
    private int targetHeight;
    /**
     * This one callback instance is passed with every request from requestImage and to
     * cancelDownload. The loader can therefore match cancellations against the same object that
     * started the download.
     */
    private final ImageDownloadCallback downloadCallback = new ImageDownloadCallback() {
        @Override
        public void onBitmapLoaded(final ImageDownloadRequest request, final Bitmap bitmap) {
            // The work is posted to the main looper, so the set, the cache and the listener are
            // only touched on the main thread, whatever thread the loader reports from.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pendingRequests.remove(request);
                    bitmapCache.put(request.url, bitmap);
                    Callback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onImageLoaded(request.url);
                    }
                }
            });
        }

        @Override
        public void onLoadFailed(ImageDownloadRequest request, int reason) {
            // A failure is handled exactly like a cancellation, and the failure reason code is
            // dropped.
            onCancelled(request);
        }

        @Override
        public void onCancelled(final ImageDownloadRequest request) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pendingRequests.remove(request);
                    // Removing the cache entry stops a bitmap from an earlier successful load of
                    // the same URL from being served after this failure.
                    bitmapCache.remove(request.url);
                    Callback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onImageError(request.url);
                    }
                }
            });
        }
    };

    public ImageViewUtil(Callback callback) {
        callbackRef = new WeakReference<>(callback);
        useOriginalSize = true;
        targetWidth = 0;
        targetHeight = 0;
    }

    /**
     * A fixed target size is used only when both dimensions are positive. For example, (cb, 200,
     * 0) falls back to original size with both targets set to 0.
     */
    public ImageViewUtil(Callback callback, int width, int height) {
        callbackRef = new WeakReference<>(callback);
        if (width > 0 && height > 0) {
            useOriginalSize = false;
            targetWidth = width;
            targetHeight = height;
        } else {
            useOriginalSize = true;
            targetWidth = 0;
            targetHeight = 0;
        }
    }

    /**
     * The view is held weakly, so a view that is collected before the download ends is skipped.
     * Each successful load posts a setImageBitmap to the main thread.
     */
    public static void loadImage(@NonNull final ImageView imageView,
                                 @Nullable String url) {
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        ImageDownloadRequest request = new ImageDownloadRequest(url);
        NetworkImageLoader.getInstance().startDownload(request, new ImageDownloadCallback() {
            @Override
            public void onBitmapLoaded(ImageDownloadRequest request,
                                       final Bitmap bitmap) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = viewRef.get();
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            // Failures and cancellations leave the view unchanged, and no error is reported on
            // this path.
            @Override
            public void onLoadFailed(ImageDownloadRequest request,
                                     int reason) {

            }

            @Override
            public void onCancelled(ImageDownloadRequest request) {

            }
        }, false);
    }

    /**
     * Calls cancelDownload with the shared callback for every request in the pending set. Requests
     * leave the set only when the loader later reports back through that callback.
     */
    public void resumePendingDownloads() {
        for (ImageDownloadRequest request : pendingRequests) {
            NetworkImageLoader.getInstance().cancelDownload(request, downloadCallback);
        }
    }

    @Nullable
    public Bitmap getCachedBitmap(@Nullable String url) {
        return bitmapCache.get(url);
    }

    /**
     * Pending requests are de-duplicated by URL only, not by size. The new request is added to the
     * set before the download starts, so a result that arrives quickly will still find it there to
     * remove.
     */
    public void requestImage(String url) {
        // If there's a request for specified URL, do nothing.
        for (ImageDownloadRequest request : pendingRequests) {
            if (TextUtils.equals(request.url, url)) {
                return;
            }
        }

	    ImageDownloadRequest request;
        if (useOriginalSize) {
            request = new ImageDownloadRequest(url);
        } else {
            request = new ImageDownloadRequest(url, targetWidth, targetHeight);
        }
        pendingRequests.add(request);
        NetworkImageLoader.getInstance().startDownload(request,
                downloadCallback,
                false);
    }
}
