/*
 * Runs one HTTP GET as a Runnable. It opens a connection to url, sets the method to GET and hands
 * the connection to the requester's getResponse with the timeout, refresh and redirect settings,
 * then passes the result to the callback's onSuccess. Each failure is logged, turned into an
 * SNCAdErrorResponse and passed to onError. The connection is disconnected in finally on every
 * path.
 */
package app.http

import com.draratro.snc.ad.common.SNCAdUtil
import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError
import com.draratro.snc.ad.param.SNCAdErrorResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HttpGetTaskクラス
 */
class HttpGetTask(val requester: AdRequester,
                  val url: String,
                  val callback: AdRequester.ResponseCallback,
                  val connectTimeout: Int,
                  val readTimeout: Int,
                  val forceRefresh: Boolean,
                  val allowRedirect: Boolean
) : Runnable {

    override fun run() {
        var conn: HttpURLConnection? = null
        try {
            // A malformed url makes URL throw MalformedURLException, a subclass of IOException, so
            // it is reported with the IO error code.
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // An exception thrown inside onSuccess is caught by the handlers below as well, so
            // onError can follow it.
            callback.onSuccess(
                    requester.getResponse(conn, connectTimeout, readTimeout, forceRefresh, allowRedirect))
        } catch (e: IOException) {
            SNCAdUtil.logError("http IOException.", e)
            callback.onError(
                    SNCAdErrorResponse(
                            AdException(
                                    SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION, e)))
        } catch (e: AdException) {
            // An AdException is passed on as it is, keeping its own error code rather than being
            // rewrapped.
            SNCAdUtil.logError("http AdException.", e)
            callback.onError(SNCAdErrorResponse(e))
        } catch (e: Exception) {

            // This branch takes anything the two branches above did not catch, so it has to come
            // last.
            SNCAdUtil.logError("http Exception.", e)
            callback.onError(
                    SNCAdErrorResponse(
                            AdException(
                                    SNCAdError.SNCADERR_HTTP_GET_FAILURE, e)))
        } finally {
            // conn is still null if the URL could not be built or opened, and ?. then skips
            // disconnect.
            conn?.disconnect()
        }

    }
}
