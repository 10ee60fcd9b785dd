/*
 * Fetches the cover image for what a device is playing and tracks its progress in Status. An image
 * comes from one of three places: an address passed in directly, the icon of the dashboard panel
 * for the current source, or an address found by an album lookup on the track text. Every status
 * change is followed by listener.onThumbnailChanged. downloadImage cancels the previous request
 * before starting the next. A download result is accepted only while its URL still equals
 * imageUri, so changing or clearing the address discards late answers.
 */
package com.draratro.songpal.app.model.player;

import android.graphics.Bitmap;

import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.csx.CsxMostRelevantAlbumFetcher;
import com.draratro.songpal.app.csx.MusicAlbum;
import com.draratro.songpal.app.csx.MusicAlbumUtils;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.protocol.ChangeListener;
import com.draratro.songpal.app.util.imageloadder.NetworkImageLoader;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.concurrent.Future;

public class ThumbnailInfo {
    private static final String LOG_TAG = ThumbnailInfo.class.getSimpleName();

    private final DeviceModel device;
    private final SourceInfo source;
    private final ContentInfo content;
    private final ChangeListener listener;
    /**
     * Soft so the bitmap can be reclaimed under memory pressure; getBitmap can then return null
     * even while status is BITMAP_SUCCESS.
     */
    private SoftReference<Bitmap> cachedBitmap;
    private ImageDownloadCallback downloadCallback;
    /**
     * UNINITIALIZED after construction or clear, GRACENOTE_FETCHING while the album lookup runs,
     * BITMAP_FETCHING once a download starts, then BITMAP_SUCCESS or BITMAP_FAILED from the
     * download callback or from a null address.
     */
    public enum Status {
        UNINITIALIZED,
        GRACENOTE_FETCHING,
        BITMAP_FETCHING,
        BITMAP_SUCCESS,
        BITMAP_FAILED,
    }

    /**
     * Address of the image wanted now; the download callbacks compare request URLs to it to tell
     * current results from stale ones, and while it is null every pending result counts as stale.
     */
    private URI imageUri;

    private Status status;

    private ImageDownloadRequest downloadRequest;
    /**
     * retryCount is set back to 0 when a download without a source fails, and sourceRetryCount
     * when a panel icon download fails.
     */
    private int retryCount;
    private int sourceRetryCount;

    private Future<Void> fetchFuture;

    public ThumbnailInfo(DeviceModel device, SourceInfo source, ContentInfo content, ChangeListener listener) {
        status = Status.UNINITIALIZED;
        retryCount = 0;
        sourceRetryCount = 0;
        downloadCallback = new ImageDownloadCallback(this);
        this.device = device;
        this.source = source;
        this.content = content;
        this.listener = listener;
    }

    /**
     * The address and bitmap are dropped before cancelling, so a cancel reported back through
     * onCancelled finds imageUri null and is ignored instead of turning the status to
     * BITMAP_FAILED.
     */
    public void clear() {
        SpLog.debug(LOG_TAG, "clear thumbnail info");
        imageUri = null;
        cachedBitmap = null;

        if (downloadRequest != null) {
            NetworkImageLoader.getInstance().cancelDownload(downloadRequest, downloadCallback);
            downloadRequest = null;
        }
        status = Status.UNINITIALIZED;
        SpLog.verbose(LOG_TAG, "status: " + status);
        notifyListener();
    }

    /**
     * Null when nothing was loaded or when the soft reference has been cleared.
     */
    public Bitmap getBitmap() {
        if (cachedBitmap != null) {
            return cachedBitmap.get();
        } else {
            return null;
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Carries the panel's FunctionSource so the failure callback can tell panel icon downloads
     * (source set) from cover downloads (source null).
     */
    private static class ImageDownloadRequest extends NetworkImageLoader.ImageDownloadRequest {
        private final FunctionSource source;

        private ImageDownloadRequest(String url, int maxPx, int maxPy, FunctionSource source) {
            super(url, maxPx, maxPy);
            this.source = source;
        }
    }

    // Holds the owner weakly so a pending download does not keep it alive
    private static class ImageDownloadCallback implements NetworkImageLoader.ImageDownloadCallback {
        private final WeakReference<ThumbnailInfo> infoRef;

        private ImageDownloadCallback(final ThumbnailInfo info) {
            infoRef = new WeakReference<>(info);
        }

        @Override
        public void onBitmapLoaded(NetworkImageLoader.ImageDownloadRequest request, Bitmap bitmap) {
            // The owner may already be collected; the result then has nowhere to go and is
            // dropped.
            final ThumbnailInfo info = infoRef.get();
            if (info == null) {
                SpLog.warn(LOG_TAG, "Thumbnail Info GCed");
                return;
            }

            if (!(request instanceof ImageDownloadRequest)) {
                SpLog.error(LOG_TAG, "Wrong ImageDownloadRequest instance");
                return;
            }
            final ImageDownloadRequest imageDownloadRequest = (ImageDownloadRequest) request;

            // Example: a download for address A finishes after updateAlbumCoverImageUri moved
            // imageUri to B; the URLs differ, so the bitmap for A is only logged and dropped.
            if (info.imageUri != null &&
                    request.url.equals(info.imageUri.toString())) {
                SpLog.debug(LOG_TAG, "ImageDownload success: " + request.url);
                info.cachedBitmap = new SoftReference<>(bitmap);
                info.status = Status.BITMAP_SUCCESS;
                SpLog.debug(LOG_TAG, "status: " + info.status);
                info.notifyListener();
            } else {
                SpLog.debug(LOG_TAG, "url has changed: old: " + imageDownloadRequest.url + ", new: " + info.imageUri);
            }
        }

        @Override
        public void onLoadFailed(NetworkImageLoader.ImageDownloadRequest request, int retryCount) {
            final ThumbnailInfo info = infoRef.get();
            if (info == null) {
                SpLog.warn(LOG_TAG, "Thumbnail Info GCed");
                return;
            }

            if (!(request instanceof ImageDownloadRequest)) {
                SpLog.error(LOG_TAG, "Wrong ImageDownloadRequest instance");
                return;
            }
            final ImageDownloadRequest imageDownloadRequest = (ImageDownloadRequest) request;

            if (info.imageUri != null &&
                    request.url.equals(info.imageUri.toString())) {
                info.cachedBitmap = null;
                if (imageDownloadRequest.source != null) {
                    info.sourceRetryCount = 0;
                } else {
                    info.retryCount = 0;
                }

                info.status = Status.BITMAP_FAILED;
                SpLog.debug(LOG_TAG, "status: " + info.status);
                info.notifyListener();
            } else {
                SpLog.debug(LOG_TAG, "url has changed: old: " + imageDownloadRequest.url + ", new: " + info.imageUri);
            }
        }

        /**
         * A cancel is handled exactly like a failure of the same request, including the stale URL
         * check.
         */
        @Override
        public void onCancelled(NetworkImageLoader.ImageDownloadRequest request) {
            onLoadFailed(request, 0);
        }
    }

    /**
     * A non-null address starts a download; null ends at BITMAP_FAILED without a bitmap. The
     * listener is called again at the end, so the non-null path reports BITMAP_FETCHING twice.
     */
    public void updateAlbumCoverImageUri(URI imageUri, boolean needFast) {
        SpLog.debug(LOG_TAG, "updateAlbumCoverImageUri: " + imageUri);
        if (imageUri != null) {
            downloadImage(imageUri, null, needFast);
        } else {
            status = Status.BITMAP_FAILED;
            SpLog.verbose(LOG_TAG, "status: " + status);
            cachedBitmap = null;
            this.imageUri = null;
            retryCount = 0;
        }
        notifyListener();
    }

    /**
     * Only a panel icon with the plain http scheme is downloaded; any other scheme, a missing icon
     * or no matching panel leaves the UNINITIALIZED status from clear, which is then reported a
     * second time.
     */
    public void updateFunctionSource(FunctionSource source) {
        SpLog.info(LOG_TAG, "UpdateFunctionSource: " + source);
        clear();
        DashboardPanel panel = Utils.findDashboardPanel(source, device.getControllers().getDashboardController().getPanels());
        if (panel != null && panel.getIconUri() != null && "http".equals(panel.getIconUri().getScheme())) {
            downloadFromPanel(panel);
        } else {
            retryCount = 0;
            sourceRetryCount = 0;
            notifyListener();
        }
    }

    /**
     * Only logs, and only for sources other than MUSIC_SERVICE and HOME_NETWORK; it changes no
     * state.
     */
    public void onTrackChanged() {
        switch (source.getDetectedFunctionSource().getType()) {
            case MUSIC_SERVICE:
            case HOME_NETWORK:
                break;
            default:
                SpLog.info(LOG_TAG, "onTrackChanged");
                break;
        }
    }

    /**
     * For MUSIC_SERVICE and HOME_NETWORK sources nothing changes. For the others, imageUri is
     * nulled first so any pending download result is discarded, and a lookup starts only when
     * title, artist and album are all non-empty; otherwise status and bitmap stay as they were.
     */
    public void onMetaInfoChanged(String title, String artist, String album) {
        switch (source.getDetectedFunctionSource().getType()) {
            case MUSIC_SERVICE:
            case HOME_NETWORK:
                break;
            default:
                SpLog.verbose(LOG_TAG, "onMetaInfoChanged");

                imageUri = null;

                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(artist) || TextUtils.isEmpty(album)) {
                    // ignore
                } else {
                    if (fetchFuture != null && !fetchFuture.isDone() && !fetchFuture.isCancelled()) {
                        fetchFuture.cancel(true);
                        fetchFuture = null;
                    }
                    // The lookup reads the track text back from content, not from these
                    // parameters, so the caller must store them first, as
                    // DefaultPlayerModel.updateMetaInfo does.
                    fetchAlbumCoverFromCsx();
                }

                break;
        }
    }

    /**
     * A null address falls back to the album lookup instead of marking the cover failed.
     */
    public void updateLocalNetworkImageUri(URI imageUri) {
        SpLog.debug(LOG_TAG, "updateLocalNetworkImageUri: " + imageUri);
        if (imageUri != null) {
            downloadImage(imageUri, null, false);
        } else {
            fetchAlbumCoverFromCsx();
        }
    }

    /**
     * The image URL the device gives for the playing content. remote is true for a URL outside
     * the local network (already switched to https); null looks the cover up from the track text.
     */
    public void setEndpoint(URI endpoint, boolean remote) {
        // The remote flag only changes the log text; both kinds of address take the same path.
        SpLog.debug(LOG_TAG, "setEndpoint: " + endpoint + (remote ? " (remote)" : ""));
        updateLocalNetworkImageUri(endpoint);
    }

    /**
     * Reports the current state to the listener again, for a screen that starts observing.
     */
    public void update() {
        notifyListener();
    }

    /**
     * Order matters: the old request is cancelled, then imageUri is set before the download
     * starts, so the callback's URL check matches the new request. Both size limits of the request
     * are 480.
     */
    private void downloadImage(URI imageUri, FunctionSource source, boolean needFast) {
        if (downloadRequest != null) {
            NetworkImageLoader.getInstance().cancelDownload(downloadRequest, downloadCallback);
        }
        downloadRequest = new ImageDownloadRequest(imageUri.toString(), 480, 480, source);

        this.imageUri = imageUri;
        SpLog.info(LOG_TAG, "downloadImage: " + imageUri);

        status = Status.BITMAP_FETCHING;
        SpLog.debug(LOG_TAG, "status: " + status);
        notifyListener();
        NetworkImageLoader.getInstance().startDownload(downloadRequest, downloadCallback, needFast);
    }

    private void downloadFromPanel(DashboardPanel panel) {
        if (panel.getIconUri() != null) {
            downloadImage(panel.getIconUri(), panel.getFunctionSource(), false);
        }
    }

    /**
     * imageUri is cleared so no download result is accepted while the lookup runs.
     */
    private void fetchAlbumCoverFromCsx() {
        SpLog.debug(LOG_TAG, "fetchUriFromCsx");
        imageUri = null;
        status = Status.GRACENOTE_FETCHING;
        SpLog.debug(LOG_TAG, "status: " + status);
        notifyListener();

        CsxMostRelevantAlbumFetcher.fetch(
                content.getTitle(), content.getArtistName(), content.getAlbumName(),
                new CsxMostRelevantAlbumFetcher.CsxFetchCallback() {
                    @Override
                    public void onFetched(String artist, String album, MusicAlbum musicAlbum) {
                        // Ignores a result whose artist and album no longer match the current
                        // track, for example an answer for the previous song arriving after the
                        // track text changed.
                        if (TextUtils.equals(artist, content.getArtistName()) &&
                            TextUtils.equals(album, content.getAlbumName())){

                            URI uri = null;
                            try {
                                // URI.create throws NullPointerException on a null string and
                                // IllegalArgumentException on a malformed one; both leave uri
                                // null, which updateAlbumCoverImageUri turns into BITMAP_FAILED.
                                uri = URI.create(MusicAlbumUtils.getBestImageUrl(musicAlbum));
                            } catch (NullPointerException | IllegalArgumentException e) {
                                SpLog.logException(LOG_TAG, e);
                            }
                            updateAlbumCoverImageUri(uri, false);
                        }
                    }
                });
    }

    /**
     * listener is called without a null check, so it must be non-null from construction on.
     */
    private void notifyListener() {
        listener.onThumbnailChanged(this);
    }
}
