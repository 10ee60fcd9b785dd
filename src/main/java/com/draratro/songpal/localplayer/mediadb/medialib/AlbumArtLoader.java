package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A class that manages asynchronous loading of album art bitmaps.
 */
public class AlbumArtLoader {
    /**
     * A handle to a pending load request.
     */
    public static class Ticket {
        /**
         * The action is kept so cancel() can find a result callback that has already been posted
         * to the main thread.
         */
        private final LoadAction action;
        private final FutureTask<Bitmap> task;

        private Ticket(LoadAction action, FutureTask<Bitmap> task) {
            this.action = action;
            this.task = task;
        }
    }

    /**
     * An interface that callback method is called when asynchronous loading bitmap finished.
     */
    public interface Listener {
        /**
         * Called when a {@code bitmap} corresponding to an album id {@code albumId} is loaded.
         *
         * @param albumId an album id
         * @param bitmap  a bitmap of album art
         */
        void onLoaded(long albumId, Bitmap bitmap);
    }

    private static AlbumArtLoader instance;

    /**
     * Callable to load bitmap
     */
    private class LoadAction implements Callable<Bitmap> {
        Context context;
        final long albumId;
        final int width;
        final int height;
        final Listener listener;
        final boolean cacheResult;
        /**
         * Starts out empty, so getPendingCallback() returns null until a load has posted its
         * result.
         */
        WeakReference<Runnable> pendingCallback = new WeakReference<>(null);
        volatile boolean cancelled;

        LoadAction(Context context,
                   long albumId,
                   int width,
                   int height,
                   Listener listener,
                   boolean cacheResult) {
            this.context = context;
            this.albumId = albumId;
            this.width = width;
            this.height = height;
            this.listener = listener;
            this.cacheResult = cacheResult;
        }

        @Override
        public Bitmap call() {
            return doLoad();
        }

        /**
         * Load bitmap
         */
        public Bitmap doLoad() {
            final Bitmap bitmap = loadBitmap(context, albumId, width, height, cacheResult);
            // cancel() interrupts the worker, so a load that finishes after being cancelled posts
            // no callback.
            if (!Thread.currentThread().isInterrupted() && listener != null) {
                final Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onLoaded(albumId, bitmap);
                        }
                    }
                };
                // Recorded before posting so cancel() can remove the callback from the main-thread
                // queue if it has not run yet.
                pendingCallback = new WeakReference<>(callback);

                handler.post(callback);
            }
            // Released after the load so a Ticket that is still held does not keep the Context
            // alive.
            context = null;
            return bitmap;
        }

        Runnable getPendingCallback() {
            return pendingCallback.get();
        }
    }

    /**
     * Thread factory for the single background thread that loads bitmaps with low priority
     */
    private static class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    // setThreadPriority affects the calling thread, so it is set inside the new
                    // thread before the task runs.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            });
        }
    }

    private final ThreadPoolExecutor executor;
    private final Handler handler;

    /**
     * A one-entry cache for unscaled (-1 size) loads that keeps only the most recent album. An
     * album id of -1 is never stored and never matches.
     */
    private static class DefaultSizeAlbumArtCache {
        Bitmap bitmap;
        long albumId = -1;

        Bitmap get(long albumId) {
            if (albumId == -1 || albumId != this.albumId) return null;
            return bitmap;
        }

        void put(long albumId, Bitmap bitmap) {
            if (albumId != -1) {
                this.albumId = albumId;
                this.bitmap = bitmap;
            }
        }
    }

    private LruCache<String, Bitmap> cache;
    private DefaultSizeAlbumArtCache sizeCache = new DefaultSizeAlbumArtCache();

    private LruCache<String, Bitmap> createCache(int maxSize) {
        // create size limited LRU cache
        return new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are measured in bytes, so the 4MB limit is a byte budget. For example, a
                // 300x300 ARGB_8888 bitmap uses 360,000 bytes, so about 11 of them fit.
                return byteSize(key, value);
            }

            protected int byteSize(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private AlbumArtLoader() {
        // One worker thread and an unbounded queue: loads run one at a time, in the order they
        // were submitted.
        executor = new ThreadPoolExecutor(
                1, /*corePoolSize*/
                1, /*maximumPoolSize*/
                0, TimeUnit.MILLISECONDS, /*keepAliveTime*/
                new LinkedBlockingQueue<Runnable>(), /*workQueue*/
                new BackgroundThreadFactory());

        // Listener callbacks are always delivered on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // create 4MB cache
        cache = createCache(1024 * 1024 * 4);
    }

    public static synchronized AlbumArtLoader getInstance() {
        if (instance == null)
            instance = new AlbumArtLoader();
        return instance;
    }

    /**
     * For example, album 42 at 300x300 gives the key "42,300,300".
     */
    private String createKey(long albumId, int width, int height) {
        return String.valueOf(albumId) + "," + String.valueOf(width) + "," + String.valueOf(height);
    }

    private void putInCache(long albumId, int width, int height, Bitmap bitmap) {
        String key = createKey(albumId, width, height);
        cache.put(key, bitmap);
    }

    private Bitmap getFromCache(long albumId, int width, int height) {
        String key = createKey(albumId, width, height);
        return cache.get(key);
    }

    /**
     * Lookup order is the exact-size LRU entry, then the default-size slot, then the media store.
     * Returns null when there is no art or on any exception.
     */
    private Bitmap loadBitmap(Context context, long albumId, int width, int height,
                              boolean cacheResult) {
        Bitmap ret = getFromCache(albumId, width, height);

        if (ret == null) {
            // If either dimension is -1, the original bitmap is returned without scaling.
            boolean isDefaultSize = width == -1 || height == -1;
            if (isDefaultSize) {
                ret = sizeCache.get(albumId);
                if (ret != null) {
                    return ret;
                }
            }

            try {
                Bitmap bitmap = PlayerMediaStore.Audio.AlbumArt.getBitmap(context, albumId);
                if (bitmap == null) {
                    ret = null;
                } else {
                    if (isDefaultSize) {
                        ret = bitmap;
                        // Default-size results always go into the one-entry slot, whatever
                        // cacheResult says.
                        sizeCache.put(albumId, ret);
                    } else {
                        // Fits the image inside width x height and keeps its aspect ratio. For
                        // example, 600x400 into 300x300 gives min(0.5, 0.75) = 0.5, so the result
                        // is 300x200. Images smaller than the box are scaled up.
                        float scale =
                                Math.min((float) width / bitmap.getWidth(),
                                        (float) height / bitmap.getHeight());
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);

                        ret =
                                Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(),
                                        matrix, true);
                        // Only loadAndCache() stores scaled results. load() still reads the LRU
                        // cache but never adds to it.
                        if (ret != null && cacheResult) {
                            putInCache(albumId, width, height, ret);
                        }
                    }
                }
            } catch (Exception e) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Start loading bitmap.
     *
     * @param context  a context that uses for load bitmap job.
     * @param albumId  an album id.
     * @param width    desired bitmap width; use {@code -1} if width is unbounded.
     * @param height   desired bitmap height; use {@code -1} if height is unbounded.
     * @param listener a callback to notify of completion.
     * @return A handle for load job.
     */
    public Ticket load(Context context, long albumId, int width, int height, Listener listener) {
        final LoadAction action =
                new LoadAction(context, albumId, width, height, listener, /*toBeCached*/false);

        // Queue the load task on the executor.
        final FutureTask<Bitmap> task = new FutureTask<>(action);
        executor.execute(task);

        return new Ticket(action, task);
    }

    /**
     * Load default size of bitmap.
     *
     * @param context  a context that uses for load bitmap job.
     * @param albumId  an album id.
     * @param listener a callback to notify of completion.
     * @return A handle for load job.
     */
    public Ticket loadDefault(Context context, long albumId, Listener listener) {
        return load(context, albumId, -1, -1, listener);
    }

    /**
     * Cancel a pending load request
     *
     * @param ticket a handle of a pending load request.
     */
    public void cancel(Ticket ticket) {
        // Removing the task from the queue stops one that has not started. cancel(true) then
        // interrupts one that is already running.
        executor.remove(ticket.task);
        ticket.action.cancelled = true;
        ticket.task.cancel(true);

        // If the result was already posted but not yet delivered, it is dropped here. A listener
        // that has already run is not affected.
        Runnable callback = ticket.action.getPendingCallback();
        if (callback != null) {
            handler.removeCallbacks(callback);
        }
    }

    /**
     * Load bitmap and cache the scaled result
     */
    public Ticket loadAndCache(Context context, long albumId, int width, int height,
                               Listener listener) {
        final LoadAction action =
                new LoadAction(context, albumId, width, height, listener, /*toBeCached*/true);

        // Queue the load task on the executor.
        final FutureTask<Bitmap> task = new FutureTask<>(action);
        executor.execute(task);

        return new Ticket(action, task);
    }
}
