/*
 * Loads cover-art bitmaps for CoverArtFilter requests on a single low-priority worker thread and
 * delivers them to listeners on the main thread. Each loadAsync variant wraps a LoadAction in a
 * FutureTask, queues it, and returns a Ticket. getResult can block on that Ticket, and cancel can
 * withdraw it. LoadAction calls decodeBitmap, which first checks a byte-bounded LruCache keyed by
 * filter hash and requested size. On a miss it calls loadBitmap, which consults a one-entry cache
 * of the last full-size image before asking PlayerMediaStore for the file, and the result is then
 * scaled to fit the requested box. Both caches are emptied when a media scan ends.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.LruCache;

import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoverArtLoader {

    /**
     * Created lazily by getInstance under the class lock and never replaced, so every caller
     * shares one executor and one pair of caches.
     */
    private static CoverArtLoader instance = null;

    private static final String logTag = CoverArtLoader.class.getSimpleName();

    /**
     * One core thread, one maximum thread and an unbounded queue, so loads run one at a time in
     * submission order and execute never rejects for lack of room.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new BackgroundThreadFactory());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds only the most recent filter, hash and bitmap. Its methods are synchronized because the
     * worker thread writes it while the scan observer may clear it from another thread.
     */
    private DefaultSizeCoverArtCache singleEntryCache = new DefaultSizeCoverArtCache();

    /**
     * Created only on API 33 and above, where java.lang.ref.Cleaner exists on Android; on older
     * releases it is null and no cleanup is registered.
     */
    private static final Cleaner cleaner =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Cleaner.create(): null;

    private final Cleaner.Cleanable cleanable;

    /**
     * Bounded by the total byte size of the stored bitmaps rather than by entry count; see
     * createBitmapCache.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private CoverArtLoader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (cleaner != null) {
                // The action holds the executor but not this loader, so the loader can still
                // become unreachable; once it does, the Cleaner runs the action and the worker
                // pool is shut down.
                cleanable = cleaner.register(this, new CleaningAction(executor));
            } else {
                cleanable = null;
            }
        } else {
            cleanable = null;
        }
        bitmapCache = createBitmapCache(CACHE_SIZE);
        // Ties invalidation of both caches to the end of a scan; see ScanObserver.
        ScanUtil.registerStateObserver(new ScanObserver());
    }

    private static class BackgroundThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    // The priority is set inside the new thread because Process.setThreadPriority
                    // with no thread id changes the calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            });
        }
    }

    /**
     * Static so that it carries no implicit reference to the loader, which would keep the loader
     * reachable and stop the Cleaner from ever firing.
     */
    static class CleaningAction implements Runnable {
        private final ThreadPoolExecutor executor;

        CleaningAction(ThreadPoolExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void run() {
            SpLog.debug(logTag, "CleaningAction run() ThreadPoolExecutor#shutdown()");
            executor.shutdown();
        }
    }

    public interface Listener {
        void onCoverArtLoaded(CoverArtFilter filter, Bitmap bitmap);
    }

    private static class DefaultSizeCoverArtCache {
        CoverArtFilter lastFilter;
        String lastKey;
        Bitmap lastBitmap;

        synchronized void clear() {
            lastFilter = null;
            lastKey = null;
            lastBitmap = null;
        }

        synchronized Bitmap getBitmapForFilter(CoverArtFilter filter) {
            // Before the first store, lastFilter is null and equals returns false, so the result
            // is null.
            return filter.equals(lastFilter) ? lastBitmap : null;
        }

        synchronized Bitmap getBitmapForKey(String key) {
            // Matches by the art file's hash, so two different filters that resolve to the same
            // file can share one bitmap.
            return key.equals(lastKey) ? lastBitmap : null;
        }

        synchronized void store(CoverArtFilter filter, String key, Bitmap bitmap) {
            lastFilter = filter;
            lastKey = key;
            lastBitmap = bitmap;
        }
    }

    /**
     * Carries one request's parameters plus the cancellation state that cancel sets from the
     * caller's thread.
     */
    private class LoadAction implements Callable<Bitmap> {

        /**
         * Starts as an empty reference, so a cancel that arrives before decoding finishes finds no
         * callback to remove.
         */
        WeakReference<Runnable> pendingCallback = new WeakReference<>(null);
        /**
         * Volatile because cancel writes it on one thread and the posted callback reads it on the
         * main thread.
         */
        volatile boolean cancelled;
        Context context;
        final CoverArtFilter filter;
        final int width;
        final int height;
        final Listener listener;
        final boolean storeToCache;
        final boolean readFromCache;

        LoadAction(Context context, CoverArtFilter filter, int width, int height, Listener listener, boolean storeToCache, boolean readFromCache) {
            this.context = context;
            this.filter = filter;
            this.width = width;
            this.height = height;
            this.listener = listener;
            this.storeToCache = storeToCache;
            this.readFromCache = readFromCache;
        }

        @Override
        public Bitmap call() {
            final Bitmap bitmap = decodeBitmap(context, filter, width, height, storeToCache, readFromCache);

            // An interrupt from cancel(true) during decoding suppresses posting. The cancelled
            // check inside the callback covers a cancel that happens after the post but before the
            // callback runs.
            if (!Thread.currentThread().isInterrupted() && listener != null) {
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onCoverArtLoaded(filter, bitmap);
                        }
                    }
                };
                pendingCallback = new WeakReference<>(callback);
                mainHandler.post(callback);
            }
            // Drops the Context once decoding is done, so a Ticket kept after completion does not
            // hold onto it.
            context = null;
            return bitmap;
        }

        Runnable getPendingCallback() {
            return pendingCallback.get();
        }
    }


    /**
     * Opaque handle returned to callers. The static package-level accessors let the loader reach
     * the action and the future without exposing them publicly.
     */
    public static class Ticket {
        private final LoadAction action;
        private final FutureTask<Bitmap> future;

        private Ticket(LoadAction action, FutureTask<Bitmap> future) {
            this.action = action;
            this.future = future;
        }

        static LoadAction getAction(Ticket ticket) {
            return ticket.action;
        }

        static FutureTask getFuture(Ticket ticket) {
            return ticket.future;
        }
    }

    public static synchronized CoverArtLoader getInstance() {
        if (instance == null) {
            instance = new CoverArtLoader();
        }
        return instance;
    }

    /**
     * Synchronously load cover art as bitmap.
     * <p>
     * If you specify -1 for width or height,
     * full size will be decoded, which will cause impacts on performance.
     *
     * @param context context used to access ContentProvider
     * @param filter filter identifying the cover art to be loaded
     * @param storeToCache if true, store the resized bitmap to the cache.
     * @param readFromCache if true, read already-cached data.
     * @return Cover art bitmap, or null if it is not available.
     */
    Bitmap decodeBitmap(
            Context context, CoverArtFilter filter, int width, int height, boolean storeToCache, boolean readFromCache) {

        // Try to obtain the bitmap from LruCache
        Bitmap cachedBitmap = getCachedBitmap(filter, width, height);
        // A hit is returned whatever storeToCache and readFromCache say; only entries stored
        // earlier by putBitmap can be found here.
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        // A value of -1 in either dimension skips scaling and the LruCache store, and the bitmap
        // from loadBitmap is returned as is.
        boolean isFullSize = (width == -1 || height == -1);

        Bitmap bitmap = loadBitmap(context, filter, width, height, readFromCache);

        if (!isFullSize && bitmap != null) {
            try {
                // calculate resize ratio

                // the largest scale that fits both dimensions
                float scaleWidth = ((float) width) / bitmap.getWidth();
                float scaleHeight = ((float) height) / bitmap.getHeight();
                // For example, a 1000x500 source into a 300x300 box gives scaleWidth 0.3 and
                // scaleHeight 0.6; the ratio 0.3 yields 300x150, which keeps the aspect ratio
                // inside both bounds. A smaller source is scaled up.
                float ratio = Math.min(scaleWidth, scaleHeight);

                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);

                // create the resized bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (bitmap != null && storeToCache) {
                    putBitmap(filter, width, height, bitmap);
                }

                return bitmap;
            } catch (Exception e) {
                // createBitmap can throw exceptions
                return null;
            }
        }

        return bitmap;
    }

    private Bitmap loadBitmap(
            Context context, CoverArtFilter filter, int width, int height, boolean readFromCache) {
        // Requests larger than 1280 on either side also count as full size here, so the store is
        // asked for the full image and the result may enter the single-entry cache. For example, a
        // 1500x1500 request is still scaled afterwards by decodeBitmap, whose own check only looks
        // for -1.
        boolean isFullSize = (width == -1 || height == -1) || (width > 1280 || height > 1280);

        // To be robust, this code first tries to fetch cover art from the last requested data.
        if (readFromCache) {
            // A filter match skips the provider query entirely.
            Bitmap bitmap = singleEntryCache.getBitmapForFilter(filter);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // The last argument asks the store for a reduced image only when the request is not full
        // size.
        PlayerMediaStore.Audio.CoverArt.CoverArtFileInfo info =
                PlayerMediaStore.getTrackCoverArtInfo(context, filter.getMediaId(context), !isFullSize);
        if (info == null) {
            return null;
        }

        if (readFromCache) {
            Bitmap bitmap = singleEntryCache.getBitmapForKey(info.getHash());
            if (bitmap != null) {
                singleEntryCache.store(filter, info.getHash(), bitmap);
                return bitmap;
            }
        }

        Bitmap bitmap = info.getBitmap();

        // Only full-size decodes are remembered, so the single-entry cache never holds a reduced
        // image that a later full-size request would receive.
        if (bitmap != null && isFullSize && readFromCache) {
            singleEntryCache.store(filter, info.getHash(), bitmap);
        }

        return bitmap;
    }

    public Bitmap getResult(Ticket ticket) {
        try {
            // Blocks the caller until the load finishes. Cancellation, interruption or an
            // exception during the load all yield null.
            return (Bitmap) Ticket.getFuture(ticket).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asynchronously load cover art as bitmap.
     *
     * @param context  A context object used to access resources
     * @param filter   The requested cover art filter
     * @param width    cover art width you hope. If -1 for width or height, full size will be decoded.
     * @param height   cover art height you hope.
     * @param listener Listener which you provide as a receiver.
     * @return A {@link Ticket} object which you should provide as a key to retrieve the result.
     */
    public Ticket loadAsync(Context context, CoverArtFilter filter, int width, int height, Listener listener) {
        // storeToCache is false, so the scaled result is not put in the LruCache, but the
        // single-entry cache is read and filled.
        LoadAction action = new LoadAction(context, filter, width, height, listener, false, true);
        FutureTask<Bitmap> future = new FutureTask<>(action);
        executor.execute(future);

        return new Ticket(action, future);
    }

    public Ticket loadAsyncFullSize(Context context, final CoverArtFilter filter, final Listener listener) {
        // Passing -1 for both sizes skips scaling in decodeBitmap and the LruCache store.
        return loadAsync(context, filter, -1, -1, listener);
    }

    public Ticket loadAsyncFromCache(Context context, CoverArtFilter filter, int width, int height, Listener listener) {
        // Both flags are true, so the scaled result goes into the LruCache and the single-entry
        // cache is also used.
        LoadAction action = new LoadAction(context, filter, width, height, listener, true, true);
        FutureTask<Bitmap> future = new FutureTask<>(action);
        executor.execute(future);

        return new Ticket(action, future);
    }

    public Ticket loadAsyncNoStore(Context context, CoverArtFilter filter, int width, int height, Listener listener) {
        // storeToCache is true but readFromCache is false: the single-entry cache is neither read
        // nor written, while the scaled result is still stored in the LruCache.
        LoadAction action = new LoadAction(context, filter, width, height, listener, true, false);
        FutureTask<Bitmap> future = new FutureTask<>(action);
        executor.execute(future);

        return new Ticket(action, future);
    }


    public void cancel(final Ticket key) {
        // The flag is set first so that a callback already posted sees it. remove then drops a
        // task that is still queued, and cancel(true) interrupts one that is running.
        Ticket.getAction(key).cancelled = true;
        executor.remove(Ticket.getFuture(key));
        //interruptFlag of processing is also set here.
        Ticket.getFuture(key).cancel(true);

        // If the callback has already run on the main thread, removeCallbacks does nothing.
        Runnable runnable = Ticket.getAction(key).getPendingCallback();
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    // --------------------------------------------------
    // LruCache
    // --------------------------------------------------
    static final int CACHE_SIZE = 4 * 1024 * 1024;

    private String buildCacheKey(CoverArtFilter filter, int width, int height) {
        StringBuilder builder = new StringBuilder();
        // Produces keys such as "12345,300,300", made of the filter's hashCode, the width and the
        // height.
        builder.append(filter.hashCode()).append(",").append(width).append(",").append(height);
        return builder.toString();
    }

    private Bitmap getCachedBitmap(CoverArtFilter filter, int width, int height) {
        String key = buildCacheKey(filter, width, height);
        return bitmapCache.get(key);
    }

    private void putBitmap(CoverArtFilter filter, int width, int height, Bitmap bitmap) {
        String key = buildCacheKey(filter, width, height);
        bitmapCache.put(key, bitmap);
    }

    /**
     * The maximum is CACHE_SIZE, which is 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    private LruCache<String, Bitmap> createBitmapCache(int maxSize) {
        return new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each bitmap counts as its byte size. For example, a 300x300 ARGB_8888 bitmap
                // takes 360,000 bytes, so about 11 such bitmaps fit before the least recently used
                // is evicted.
                return value.getByteCount();
            }
        };
    }

    int getMaxCacheSize() {
        return bitmapCache.maxSize();
    }


    private class ScanObserver implements ScanUtil.ScanStateObserver {

        @Override
        public void onStateChanged(boolean isScanning) {
            // Both caches are cleared only when scanning stops, so art looked up before the scan
            // is not served afterwards.
            if (!isScanning) {
                singleEntryCache.clear();
                bitmapCache.evictAll();
            }
        }
    }
}
