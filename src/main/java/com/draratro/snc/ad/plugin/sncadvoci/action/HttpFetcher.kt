/*
 * Fetches text or a decoded bitmap with an HTTP GET on a newly started thread, and passes the
 * body, status code and error message to a callback on that thread. Both methods follow the same
 * steps: open the connection, apply the optional timeout, disable caching, connect and read the
 * status. Only a 200 response yields data with a null message. Other statuses pass the server's
 * reason phrase as the message. Connection failures report a null status and include the URL in
 * the message.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

internal class HttpFetcher : ResourceLoader {

    /**
     * This is always null here, so the timeout lines below never set anything and the connection's
     * default timeouts apply.
     */
    val timeout: Int? = null

    override fun fetchText(
        url: URL,
        completionHandler: (text: String?, statusCode: Int?, errorMessage: String?) -> Unit
    ) {
        val thread = Thread {
            var connection: HttpURLConnection? = null
            try {
                // The safe cast yields null for URLs whose connection is not HTTP, such as file
                // URLs, which leads to the "Failed to create connection" branch.
                connection = url.openConnection() as? HttpURLConnection
                connection.apply {
                    this?.apply {
                        timeout?.let { connectTimeout = it; readTimeout = it }
                        useCaches = false
                        requestMethod = "GET"
                        connect()

                        val code: Int = responseCode
                        var message: String? = responseMessage
                        var ms: String = ""

                        if (code == HttpURLConnection.HTTP_OK) {
                            val br = BufferedReader(InputStreamReader(inputStream))
                            // Lines are joined without separators, so line breaks in the body are
                            // lost; for example, "a\nb" arrives as "ab".
                            br.readLines().forEach { ms += it }
                            br.close()
                            message = null
                        }

                        // This runs on the worker thread. For non-200 codes, ms stays empty and
                        // message keeps the server's reason phrase.
                        completionHandler(ms, code, message)
                    } ?: run {
                        completionHandler(null, null,"Failed to create connection : $url")
                    }

                }
                
            } catch (e: SocketTimeoutException) {
                // This clause must come before the IOException clause, because
                // SocketTimeoutException is a subclass of it and would otherwise be reported as a
                // generic connection failure.
                completionHandler(null, null,"Connection timeout error : $url")
            } catch (e: IOException) {
                completionHandler(null, null,"Failed to connect : $url")
            } finally {
                connection?.disconnect()
            }
        }
        thread.start()

    }

    override fun fetchBitmap(
        url: URL,
        completionHandler: (bitmap: Bitmap?, statusCode: Int?, errorMessage: String?) -> Unit
    ) {
        val thread = Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = url.openConnection() as? HttpURLConnection
                connection.apply {
                    this?.apply {
                        timeout?.let { connectTimeout = it; readTimeout = it }
                        useCaches = false
                        requestMethod = "GET"
                        connect()

                        val code: Int = responseCode
                        var bitmap: Bitmap? = null
                        var message: String? = responseMessage

                        if (code == HttpURLConnection.HTTP_OK) {
                            bitmap = BitmapFactory.decodeStream(inputStream)
                            if (bitmap == null) {
                                completionHandler(null, code, "Bitmap decoding failed")
                                // Returning from the thread lambda stops the handler call below
                                // from firing a second time, and the finally block still
                                // disconnects.
                                return@Thread
                            }
                            message = null
                        }

                        completionHandler(bitmap, code, message)

                    } ?: run {
                        completionHandler(null, null,"Failed to create connection : $url")
                    }
                }
            } catch (e: SocketTimeoutException) {
                completionHandler(null, null,"Connection timeout error : $url")
            } catch (e: IOException) {
                completionHandler(null, null,"Failed to connect : $url")
            } finally {
                connection?.disconnect()
            }

        }
        thread.start()
    }

}
