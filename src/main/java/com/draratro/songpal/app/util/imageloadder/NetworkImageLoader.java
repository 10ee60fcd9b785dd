/*
 * Loads images from URLs, answering from an in-memory cache when it can and otherwise downloading
 * on a two-thread pool. startDownload checks ImageCache first; on a miss it registers a task with
 * DownloadTaskManager under the request and submits a job. The job fetches through HttpClient or
 * through a TLS 1.2 HttpsURLConnection, decodes the image and shrinks it to fit the request's
 * width and height. It then caches the result and calls back every task registered for that
 * request, or reports an error code, and finally clears the request's tasks. Cache hits call back
 * on the caller's thread; downloads call back on a pool thread.
 */
package com.draratro.songpal.app.util.imageloadder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 画像をネットワークから取得する。
 *
 * キャッシュにある場合はキャッシュから返す。キャッシュになければ非同期でダウンロードし、コールバックする。
 * 要求サイズ（既定では下記）より大きい画像は自動的に縮小される。orientation は無視されることに注意。
 *   幅 2048
 *   高さ 2048
 */
public class NetworkImageLoader {
    private static final String logTag = NetworkImageLoader.class.getSimpleName();
    /**
     * The cache, task manager and executor below are static, so every caller of getInstance shares
     * the same state.
     */
    private static NetworkImageLoader instance = new NetworkImageLoader();
    private static ImageCache imageCache = new ImageCache();
    private static DownloadTaskManager taskManager = new DownloadTaskManager();
    private static ExecutorService executor = Executors.newFixedThreadPool(
            2, // 2 threads
            new ThreadFactory() {
                // The counter only gives pool threads distinct names such as NetworkImageLoader-0
                // and NetworkImageLoader-1.
                private int count = 0;

                @Override
                public Thread newThread(Runnable target) {
                    Thread result = new Thread(target);
                    result.setName("NetworkImageLoader-" + count++);
                    return result;
                }
            });

    private NetworkImageLoader() {
    }

    public static synchronized NetworkImageLoader getInstance() {
        return instance;
    }

    /**
     * Runs on a pool thread. It takes a snapshot of the tasks waiting on this request and passes
     * the error code to each callback along with that task's own request. It then forgets the
     * request, so a later result for it finds no listeners.
     */
    private void onDownloadFailed(ImageDownloadRequest keyObject, int errorCode) {
        SpLog.debug(logTag, "onDownloadFailed: " + keyObject.url + ", errorCode: " + errorCode);
        List<NetworkImageLoader.DownloadTask> tasks = taskManager.getTasks(keyObject);
        for (NetworkImageLoader.DownloadTask task : tasks) {
            task.getCallback().onLoadFailed(task.request, errorCode);
        }
        taskManager.removeRequest(keyObject);
    }

    /**
     * The bitmap is cached before the callbacks run, so a startDownload call made during them is
     * answered from the cache.
     */
    private void onDownloadFinished(ImageDownloadRequest keyObject, Bitmap bitmap) {
        SpLog.debug(logTag, "onDownloadFinished: " + keyObject.url);
        imageCache.putBitmap(keyObject, bitmap);
        List<NetworkImageLoader.DownloadTask> tasks = taskManager.getTasks(keyObject);
        for (NetworkImageLoader.DownloadTask task : tasks) {
            task.getCallback().onBitmapLoaded(task.request, bitmap);
        }
        taskManager.removeRequest(keyObject);
    }

    private Bitmap downloadFromNetwork(ImageDownloadRequest request) throws HttpException {
        SpLog.debug(logTag, "downloadImageFromNetwork: " + request.url);
        HttpClient httpClient = new HttpClient();
        // An HTTP failure from openHttpStream surfaces as HttpException, which propagates to
        // submitDownload. A stream that does not decode gives a null bitmap.
        InputStream is = httpClient.openHttpStream(request.url, 10000, 8000);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        httpClient.closeStream(is);

        bitmap = resizeBitmap(bitmap, request.width, request.height);
        return bitmap;
    }

    /**
     * Builds a TLS 1.2 SSLContext with the platform's default key and trust managers (the null
     * arguments to init) and fetches over HttpsURLConnection. Unlike downloadFromNetwork it throws
     * nothing: setup errors, I/O errors and non-200 responses all end in a null return, which
     * submitDownload reports as code 3.
     */
    private Bitmap downloadViaTlsV12(ImageDownloadRequest request) {
        SpLog.debug(logTag, "downloadImageFromNetwork (via TLS v1.2) : " + request.url);

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            SpLog.logException(logTag, e);
            return null;
        }

        Bitmap bitmap = null;
        HttpsURLConnection httpsConnection = null;
        InputStream is = null;
        try {
            URL url = new URL(request.url);
            httpsConnection = (HttpsURLConnection) url.openConnection();
            // The socket factory becomes the default for every later HttpsURLConnection in the
            // process, not only for this connection.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpsConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            SpLog.logException(logTag, e);
        } finally {
            // Runs on every path; the stream is still null when the response was not 200.
            IOUtil.closeQuietly(is);
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
        }
        return resizeBitmap(bitmap, request.width, request.height);
    }

    /**
     * Scales the bitmap down by the larger of the width and height ratios, keeping its aspect
     * ratio, so the result fits inside dstWidth by dstHeight; it never enlarges. For example, a
     * 4000x3000 bitmap with a 2048x2048 request gives ratios 1.953125 and 1.465, so it becomes
     * 2048x1536. A null bitmap, or a target of zero or less, passes through unchanged.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return bitmap;
        }

        if (dstWidth > 0 && dstHeight > 0) {
            float dWidth = (float) bitmap.getWidth() / dstWidth;
            float dHeight = (float) bitmap.getHeight() / dstHeight;
            float resized = Math.max(dWidth, dHeight);
            if (resized > 1) {
                SpLog.debug(logTag, "resized: " + resized);
                int width = (int) (bitmap.getWidth() / resized);
                int height = (int) (bitmap.getHeight() / resized);
                Bitmap temp = bitmap;
                bitmap = Bitmap.createScaledBitmap(temp, width, height, true);
                // The full-size original is recycled, so callers receive only the scaled bitmap.
                temp.recycle();
            }
        }
        return bitmap;
    }

    /**
     * On a cache hit the callback fires at once on the calling thread and nothing is queued. On a
     * miss the task is registered before the job is submitted, so the job's result finds this
     * callback. Each miss submits its own job, even when the same request is already pending.
     */
    public void startDownload(ImageDownloadRequest request,
                              ImageDownloadCallback callback,
                              boolean isTlsV12) {
        SpLog.debug(logTag, "startDownloadImage: " + request.url);
        Bitmap bitmap = imageCache.getBitmap(request);
        if (bitmap != null) {
            SpLog.debug(logTag, "found in cache: " + request.url);
            callback.onBitmapLoaded(request, bitmap);
            return;
        }

        final DownloadTask task = new DownloadTask(request, callback);
        taskManager.addTask(task);
        submitDownload(request, isTlsV12);
    }

    private void submitDownload(final ImageDownloadRequest keyObject,
                                final boolean isTlsV12) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = isTlsV12 ?
                            downloadViaTlsV12(keyObject) :
                            downloadFromNetwork(keyObject);

                } catch (HttpException e) {
                    SpLog.warn(logTag, "http exception occurs: " + e.getResponse());
                    // Timeouts (socket or request) give code 2, NotFound gives 4 and any other
                    // HTTP response gives 1. The return then skips the success path.
                    switch (e.getResponse()) {
                        case SocketTimeoutError:
                        case RequestTimeout:
                            onDownloadFailed(keyObject, 2);
                            break;
                        case NotFound:
                            onDownloadFailed(keyObject, 4);
                            break;
                        default:
                            onDownloadFailed(keyObject, 1);
                            break;
                    }
                    return;
                }
                // A null bitmap comes from a failed decode or from any failure on the TLS 1.2
                // path, and is reported as code 3.
                if (bitmap == null) {
                    SpLog.warn(logTag, "decode failed");
                    onDownloadFailed(keyObject, 3);
                } else {
                    onDownloadFinished(keyObject, bitmap);
                }
            }
        });
    }

    /**
     * Hands a fresh DownloadTask to removeTask and calls onCancelled right away on the caller's
     * thread; the queued job is left running.
     */
    public void cancelDownload(ImageDownloadRequest request,
                               ImageDownloadCallback callback) {
        SpLog.debug(logTag, "cancelDownloadImage: " + request.url);
        final NetworkImageLoader.DownloadTask task = new DownloadTask(request, callback);
        taskManager.removeTask(task);
        callback.onCancelled(request);
    }

    /**
     * onBitmapLoaded and onLoadFailed are called from pool threads for downloads, and
     * onBitmapLoaded from the caller's thread on a cache hit. onCancelled comes from
     * cancelDownload.
     */
    public interface ImageDownloadCallback {

        void onBitmapLoaded(ImageDownloadRequest request, Bitmap bitmap);

        void onLoadFailed(ImageDownloadRequest request, int errorCode);

        void onCancelled(ImageDownloadRequest request);
    }

    /**
     * Serves as the key for both the cache and the task map. Requests are equal when URL, width
     * and height all match, so the same URL at two sizes is fetched and cached separately.
     */
    public static class ImageDownloadRequest {
        public final int width;
        public final int height;
        public final String url;

        public ImageDownloadRequest(String url) {
            // Without explicit sizes, images are limited to 2048 by 2048.
            this(url, 2048, 2048);
        }

        public ImageDownloadRequest(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ImageDownloadRequest)) {
                return false;
            }
            ImageDownloadRequest other = (ImageDownloadRequest) obj;
            return url.equals(other.url) &&
                    width == other.width && height == other.height;
        }

        public int hashCode() {
            return url.hashCode() + width * 17 + height * 31;
        }
    }

    /**
     * Pairs one request with the callback of the caller that asked for it; DownloadTaskManager
     * groups these by request.
     */
    protected static class DownloadTask {
        private final ImageDownloadCallback callback;
        protected final ImageDownloadRequest request;

        DownloadTask(ImageDownloadRequest request, ImageDownloadCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        ImageDownloadCallback getCallback() {
            return callback;
        }
    }

}
