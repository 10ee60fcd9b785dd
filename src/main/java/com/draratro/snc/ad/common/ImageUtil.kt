/*
 * Loads images concurrently on the shared ad pool: loadImages starts one fetch per URL and then
 * blocks until all finish, while loadImagesAsync runs that same blocking call on the pool and
 * reports through ImageLoadCallback.
 */
package com.draratro.snc.ad.common

import android.graphics.Bitmap
import com.draratro.snc.ad.param.SNCAdLoadParams
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

internal object ImageUtil {

    @Throws(InterruptedException::class, ExecutionException::class)
    fun loadImages(loadParams: SNCAdLoadParams, vararg urls: String?): Map<String, Bitmap> {
        val futures = HashMap<String, Future<Bitmap>>()
        for (url in urls) {
            if (!SNCAdUtil.isNullOrEmpty(url)) {
                // Duplicate URLs share one key: with three copies of a URL, three fetches run but
                // only the last Future is kept and awaited.
                futures[url!!] = AdThreadPoolExecutor.executor.submit(ImageFetchTask(url, loadParams))
            }
        }
        val bitmaps = HashMap<String, Bitmap>()
        for (entry in futures.entries) {

            val key = entry.key
            // get() blocks; a failed fetch throws ExecutionException wrapping its AdException, and
            // the other futures are left running, not cancelled.
            val bmp: Bitmap = entry.value.get()
            bitmaps[key] = bmp
        }
        return bitmaps
    }

    fun loadImagesAsync(loadParams: SNCAdLoadParams, callback: ImageLoadCallback, vararg urls: String) {
        AdThreadPoolExecutor.executor.submit(ImageLoadTask(loadParams, urls, callback))
    }

    interface ImageLoadCallback {
        fun onImagesLoaded(images: Map<String, Bitmap>, loadParams: SNCAdLoadParams)
        fun onError(e:Exception)
    }
}
