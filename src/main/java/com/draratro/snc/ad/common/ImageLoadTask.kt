/*
 * Runs a blocking batch image load off the caller's thread and reports either the URL-to-Bitmap
 * map or the exception through the callback.
 */
package com.draratro.snc.ad.common

import com.draratro.snc.ad.param.SNCAdLoadParams

internal class ImageLoadTask(
    private val loadParams: SNCAdLoadParams,
    private val urls: Array<out String>,
    private val callback: ImageUtil.ImageLoadCallback
) : Runnable {

    override fun run() {
        try {
            val bitmaps = ImageUtil.loadImages(loadParams, *urls)
            callback.onImagesLoaded(bitmaps, loadParams)
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
