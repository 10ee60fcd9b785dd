/*
 * Runs a prepared HttpURLConnection on the given dispatcher and maps the outcome to a Result:
 * Success only for status 200, SERVER_ERROR for any other status, and NETWORK_ERROR when an
 * IOException escapes.
 */
package com.draratro.prc.sdk.push

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Send HttpURLConnection requests.
 */
internal class HttpRequestSender : RequestSender {

    /**
     * Perform the request which is determined by HttpURLConnection.<br>
     * The blocking calls run on the given dispatcher.
     * @param dispatcher Coroutine dispatcher
     */
    override suspend fun sendRequest(
        connection: HttpURLConnection,
        body: String?,
        dispatcher: CoroutineDispatcher
    ): Result = try {
        withContext(dispatcher) {
            connection.connect()
            // A body is written only for POST with a non-null body; other methods send none.
            if (connection.requestMethod == "POST" && body != null) {
                connection.outputStream.use {
                    it.write(body.toByteArray(Charsets.UTF_8))
                }
            }
            val statusCode = connection.responseCode
            // Only exactly 200 counts as success, so another 2xx status such as 201 is still
            // reported as SERVER_ERROR.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Result.Success
            } else {
                val message = "Server error! Status code: $statusCode"
                Result.Error(PushDeviceRegisterResult.SERVER_ERROR, message)
            }
        }
    } catch (e: IOException) {
        val message = "Connection error to PRC!: $e"
        Result.Error(PushDeviceRegisterResult.NETWORK_ERROR, message)
    } finally {
        // Because this runs in finally, the connection is disconnected after success, after an
        // error result and after an exception.
        connection.disconnect()
    }

    sealed class Result {

        object Success : Result()

        data class Error(
            val error: PushDeviceRegisterResult,
            val message: String
        ) : Result()
    }
}
