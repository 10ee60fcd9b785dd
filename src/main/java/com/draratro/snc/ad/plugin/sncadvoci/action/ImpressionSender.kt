/*
 * Posts one JSON impression body over HTTPS and makes up to three attempts. send only delegates to
 * post. Each attempt opens a new connection, writes the whole JSON body, then reads the status
 * code. Any non-200 reply or I/O error moves on to the next attempt, and a SocketTimeoutException
 * is caught before the broader IOException.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.common.SNCAdUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * [Class that manages a single impression transmission call] *
 */
internal class ImpressionSender(private val url: URL, private val json: JSONObject, private val timeout: Int) {

    fun send() {
        post()
    }

    // Up to 3 attempts; errors are only logged on the last one
    fun post() {

        // Declared outside the loop so the finally block can disconnect whatever the current
        // attempt opened; it is reassigned at the start of every attempt.
        var httpsURLConnection: HttpsURLConnection? = null

        for (i in 1..3) {

            try {
                // Connect
                httpsURLConnection = url.openConnection() as? HttpsURLConnection
                // A URL whose connection is not HTTPS makes the safe cast yield null, so that
                // attempt is skipped without sending anything.
                if (httpsURLConnection == null) {
                    if (i == 3) SNCAdUtil.log("Impression Operation: Open connection error.")
                    continue
                }

                // Send Post Data
                httpsURLConnection.requestMethod = "POST"
                httpsURLConnection.connectTimeout = timeout
                httpsURLConnection.doOutput = true
                httpsURLConnection.connect()

                // use closes the output stream before the response code is read, so the full body
                // is sent first.
                httpsURLConnection.outputStream?.use {
                    it.write(json.toString().toByteArray())
                }
                SNCAdUtil.log("Send display impression: $json")

                // Any status other than 200, such as 201 or 204, is treated as a failure and
                // triggers another attempt.
                if (httpsURLConnection.responseCode != HttpURLConnection.HTTP_OK) {
                    if (i < 3) continue
                    SNCAdUtil.log("Impression Operation: POST response error.")
                }
                // Reached on a 200 reply, or on a third non-200 reply after logging; either way no
                // further attempt follows.
                return
            } catch (e: SocketTimeoutException) {
                if (i < 3) continue
                SNCAdUtil.log("Impression Operation: Connection timeout error.")
            } catch (e: IOException) {
                if (i < 3) continue
                SNCAdUtil.log("Impression Operation: Failed to connect: $e")
            } finally {
                // Runs after every attempt, including those ended by continue or return.
                httpsURLConnection?.disconnect()
            }
        }
    }

    companion object
}
