package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.draratro.songpal.R;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * This class manages a thread to compose thumbnails for track lists.
 * <ul>
 * <li>Loads album art for each album in the track list</li>
 * <li>Picks up to 4 covers</li>
 * <li>Composes a grid</li>
 * </ul>
 */
final class ThumbnailFactory<T> {
    /**
     * The album id dedups tracks, and the media id picks the track whose cover art is loaded.
     */
    private static final String[] projectionColumns = {
            "media_id",
            "effective_album_id"
    };
    /**
     * Single thread, so thumbnails are built one at a time in submission order.
     */
    final private ExecutorService mExecutor;
    final private Handler mMainHandler;
    /**
     * An item's entry here is what lets its finished thumbnail reach the listener. A second load
     * for the same item replaces the entry.
     */
    final private HashMap<T, FutureTask<Bitmap>> futureCache;

    public ThumbnailFactory() {
        mExecutor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory());
        mMainHandler = new Handler(Looper.getMainLooper());
        futureCache = new HashMap<>();
    }

    private static class BackgroundThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(new Runnable() {

                @Override
                public void run() {
                    // Set inside the new thread itself, since the priority applies to the calling
                    // thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            });
        }
    }

    /**
     * Cancel the loading/returning of thumbnail for the specified track list.
     *
     * @param item the item that possibly is in queue for creating thumbnail image
     */
    void cancel(T item) {
        // cancel(false) does not interrupt a build already running. Removing the entry is what
        // stops delivery.
        if (futureCache.containsKey(item)) {
            futureCache.get(item).cancel(false);
            futureCache.remove(item);
        }
    }

    /**
     * Compose thumbnails
     *
     * @param context        the Activity context
     * @param item           the column for {@link Listener}
     * @param iconSize       the size of thumbnail to be composed, in pixel
     * @param trackList      the set of tracks to compose a thumbnail
     * @param listener       the listener to receive the created thumbnail
     */
    void load(final Context context, final T item, final TrackList trackList, final int iconSize, final Listener<T> listener) {
        // The result is delivered by a post, and the task always returns null, so the future never
        // holds the thumbnail.
        FutureTask<Bitmap> future = new FutureTask<Bitmap>(
                new Callable<Bitmap>() {

                    @Override
                    public Bitmap call() {
                        final Bitmap thumbnail = createThumbnail(context, trackList, iconSize);

                        // Set the thumbnail if it is not cancelled
                        mMainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Checked on the main thread when delivery runs, so a cancel
                                // before then suppresses the callback. The listener may receive
                                // null when no cover loaded.
                                if (futureCache.containsKey(item)) {
                                    listener.onLoaded(item, thumbnail);
                                }
                            }
                        });
                        return null;
                    }
                });
        futureCache.put(item, future);
        mExecutor.execute(future);
    }

    /**
     * Retrieve a set of track IDs to compose a thumbnail image.
     *
     * @param context     the Activity context
     * @param trackList the set of tracks to compose a thumbnail
     * @return a set of CoverArtFilter which will be used to compose a thumbnail image, one per album.
     */
    private List<CoverArtFilter> queryAlbumFilters(Context context, TrackList trackList) {
        ArrayList<Long> albumIds = new ArrayList<>();
        List<CoverArtFilter> coverArtFilters = new ArrayList<>();
        DbItemList newTrackList = trackList.clone();

        newTrackList.setProjection(projectionColumns);
        Cursor cursor = newTrackList.query(context);

        // A failed query gives an empty list, which composeGrid turns into a null thumbnail.
        if (cursor == null) return coverArtFilters;

        try {
            // One filter per distinct album, taken from the first track of that album in cursor
            // order.
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("effective_album_id"));
                if (!albumIds.contains(albumId)) {
                    albumIds.add(albumId);
                    long trackId = cursor.getLong(cursor.getColumnIndexOrThrow("media_id"));
                    coverArtFilters.add(CoverArtFilter.forTrackId(trackId));
                }
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws on a missing column.
            cursor.close();
        }

        return coverArtFilters;
    }

    /**
     * Returns null with no covers, the first cover when one to three load, and a 2x2 grid only
     * when four load. Covers that fail are skipped, so later albums fill in.
     */
    private Bitmap composeGrid(Context context, List<CoverArtFilter> coverArtFilterList, int iconSize) {
        if (coverArtFilterList == null) return null;

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (CoverArtFilter coverArtFilter : coverArtFilterList) {
            Bitmap bitmap = loadCoverArt(context, coverArtFilter, iconSize);
            if (bitmap == null) {
                continue;
            } else {
                bitmaps.add(bitmap);
            }
            if (bitmaps.size() >= 4) break;
        }

        if (bitmaps.isEmpty()) return null;

        // If fewer than 4 cover arts, return the first one instead of composing
        if (bitmaps.size() < 4) {
            return bitmaps.get(0);
        }

        // RGB_565 has no alpha. The background colour shows in the gaps beside non-square covers.
        Bitmap grid = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(grid);
        canvas.drawColor(context.getResources().getColor(R.color.y));

        // Example: iconSize 201 gives cells of 100, so the last pixel row and column stay
        // background.
        int gridUnitSize = iconSize / 2;

        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = scaleBitmap(bitmaps.get(i), gridUnitSize, gridUnitSize);
            // A cover that fails to scale leaves its cell as background.
            if (bitmap == null) continue;

            // Cells fill left to right, then down: column i%2, row i/2. Example: with cells of
            // 100, a 100x60 cover at i=3 lands at (100, 120).
            canvas.drawBitmap(bitmap,
                    centerOffset(bitmap.getWidth(), gridUnitSize) + i % 2 * gridUnitSize,
                    centerOffset(bitmap.getHeight(), gridUnitSize) + i / 2 * gridUnitSize,
                    null);
        }

        return grid;
    }

    /**
     * Create a thumbnail image composed of up to 4 album covers.
     *
     * @param context   the Activity context
     * @param trackList the set of tracks to compose a thumbnail
     * @param iconSize  the dimension of thumbnail, in pixel
     * @return the created thumbnail bitmap
     */
    private Bitmap createThumbnail(Context context, TrackList trackList, int iconSize) {
        final List<CoverArtFilter> filters = queryAlbumFilters(context, trackList);
        return composeGrid(context, filters, iconSize);
    }

    /**
     * Half the spare space. The result is negative when actual exceeds ideal.
     */
    private int centerOffset(int actual, int ideal) {
        return (ideal - actual) / 2;
    }

    /**
     * Load album art specified by albumFilter
     * After load bitmap from CoverArtLoader, call CoverArtLoader.getResult().
     *
     * @param context     the Activity context
     * @param albumFilter the CoverArtFilter to be loaded
     * @param resolution  width & height of preferred resolution
     * @return loaded bitmap
     */
    private Bitmap loadCoverArt(Context context, CoverArtFilter albumFilter, int resolution) {
        CoverArtLoader coverArtLoader = CoverArtLoader.getInstance();
        return coverArtLoader.getResult(coverArtLoader.loadAsyncFromCache(context, albumFilter,
                resolution, resolution, null));
    }

    /**
     * Fits the image inside the box and keeps the aspect ratio, upscaling smaller images. Example:
     * 300x200 into 100x100 scales by 1/3, to about 100x67. Any exception yields null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        try {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            float widthRatio = maxWidth / width;
            float heightRatio = maxHeight / height;

            float minScaleRatio = Math.min(widthRatio, heightRatio);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(minScaleRatio, minScaleRatio);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), scaleMatrix, true);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Callback to receive generated thumbnail image outside.
     */
    public interface Listener<T> {

        void onLoaded(T item, Bitmap thumbnail);
    }
}
