/*
 * Downloads one image URL as a Bitmap on a pool thread, using the connect and read timeouts from
 * the load parameters. Any failure during the request is logged and rethrown as an AdException
 * whose code separates I/O failures from all others, and an opened connection is disconnected
 * afterwards.
 */
package com.draratro.snc.ad.common

import android.graphics.Bitmap
import app.http.AdRequester
import app.http.SdkBootstrap
import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError
import com.draratro.snc.ad.param.SNCAdLoadParams
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * Downloads a single image.
 */
internal class ImageFetchTask(private val url: String?, private val loadParams: SNCAdLoadParams) : Callable<Bitmap> {

    /**
    Downloads the image
    @return Bitmap
     */
    override fun call(): Bitmap {
        SdkBootstrap.initialize()

        // A null url throws here, outside the try, so it is not wrapped in an AdException.
        val urlStr = url!!
        // Timeouts
        val connectTimeout = loadParams.connectTimeout
        val readTimeout = loadParams.readTimeout

        // Open the URL and fetch the image with HTTP GET.
        var conn: HttpURLConnection? = null
        return try {
            // MalformedURLException is an IOException, so a bad URL string gets the I/O error
            // code.
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            AdRequester.loadBitmap(conn, connectTimeout, readTimeout, true, false)
        } catch (e: IOException) {
            SNCAdUtil.logError("http IOException.", e)
            throw AdException(SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION, e)
        } catch (e: Exception) {
            SNCAdUtil.logError("http Exception.", e)
            throw AdException(SNCAdError.SNCADERR_HTTP_GET_FAILURE, e)
        } finally {
            // conn stays null if URL parsing or opening failed, so nothing is disconnected then.
            conn?.disconnect()
        }
    }
}
