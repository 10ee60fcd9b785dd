package app.http

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError
import com.draratro.snc.ad.param.SNCAdErrorResponse
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Makes the ad SDK's HTTP GETs on a connection it is given: the answer's text, or its image.
 */
class AdRequester {

    /**
     * How an HTTP GET ended.
     */
    interface ResponseCallback {
        fun onSuccess(response: String)
        fun onError(error: SNCAdErrorResponse)
    }

    /**
     * Reads the answer as UTF-8 text.
     *
     * @throws AdException SNCADERR_HTTP_GET_FAILURE when the status is not 200
     */
    @Throws(IOException::class, AdException::class)
    fun getResponse(conn: HttpURLConnection, connectTimeout: Int, readTimeout: Int,
                    forceRefresh: Boolean, allowRedirect: Boolean): String {
        open(conn, connectTimeout, readTimeout, forceRefresh, allowRedirect)
        return conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
    }

    companion object {

        /**
         * Reads the answer as an image.
         *
         * @throws AdException SNCADERR_HTTP_GET_FAILURE when the status is not 200 or the answer is no image
         */
        @JvmStatic
        @Throws(IOException::class, AdException::class)
        fun loadBitmap(conn: HttpURLConnection, connectTimeout: Int, readTimeout: Int,
                       forceRefresh: Boolean, allowRedirect: Boolean): Bitmap {
            open(conn, connectTimeout, readTimeout, forceRefresh, allowRedirect)
            return conn.inputStream.use { BitmapFactory.decodeStream(it) }
                ?: throw AdException("The answer is no image.", SNCAdError.SNCADERR_HTTP_GET_FAILURE)
        }

        private fun open(conn: HttpURLConnection, connectTimeout: Int, readTimeout: Int,
                         forceRefresh: Boolean, allowRedirect: Boolean) {
            conn.connectTimeout = connectTimeout
            conn.readTimeout = readTimeout
            // A forced refresh skips any cached answer.
            conn.useCaches = !forceRefresh
            conn.instanceFollowRedirects = allowRedirect
            val status = conn.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                throw AdException("http status $status", SNCAdError.SNCADERR_HTTP_GET_FAILURE)
            }
        }
    }
}
