package com.draratro.prc.sdk.push

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the HttpURLConnection for a signed push API POST request.
 *
 * Required parameters (an IllegalStateException is thrown when one is not set):
 * setCategory base URL
 * setTitle `path`
 * setDate `X-PRC-DATE`
 * setExtras `body`
 * setTarget credentials for `appid` and the signature
 * Optional:
 * setMessage `X-PRC-VERSION`
 *
 * @param signatureBuilder builder for the `X-PRC-SIGNATURE` value
 */
internal class PushUrlConnectionBuilder(private val signatureBuilder: PushPayloadBuilder)  : PushMessageBuilder {

    /**
     * Each field stays null until its setter is called; build() rejects a null url, path, date,
     * credentials or body.
     */
    private var url: String? = null
    private var path: String? = null
    private var version: String? = null
    private var date: Date? = null
    private var body: JSONObject? = null
    private var appCredentials: PushAString? = null

    /**
     * Set path
     * @param path path appended to the base URL
     */
    override fun setTitle(path: String): PushMessageBuilder {
        this.path = path
        return this
    }

    /**
     * Set base URL
     * @param url URL
     */
    override fun setCategory(url: String): PushMessageBuilder {
        this.url = url
        return this
    }

    /**
     * Set HTTP POST body
     * @param body
     */
    override fun setExtras(body: JSONObject?): PushMessageBuilder {
        this.body = body
        return this
    }

    /**
     * Set HTTP header X-PRC-VERSION
     * @param version version
     */
    override fun setMessage(version: String?): PushMessageBuilder {
        this.version = version
        return this
    }

    /**
     * Set HTTP header X-PRC-DATE
     * @param date request date
     */
    override fun setDate(date: Date?): PushMessageBuilder {
        this.date = date
        return this
    }

    /**
     * Set application credentials
     * @param value credentials
     */
    override fun setTarget(value: PushAString): PushMessageBuilder {
        this.appCredentials = value
        return this
    }

    /**
     * Builds the HttpURLConnection.
     */
    override fun build(): PushConnectResult {
        // url is required.
        checkNotNull(url) { "url is not set in the PushURLConnectionBuilder!" }
        // path is required.
        checkNotNull(path) { "path is not set in the PushURLConnectionBuilder!" }

        // date is required.
        checkNotNull(date) { "date is not set in the PushURLConnectionBuilder!" }

        // appCredentials are required.
        checkNotNull(appCredentials) { "A is not set in the PushURLConnectionBuilder!" }

        // body is required.
        val body = checkNotNull(body) { "Body is not set in the PushURLConnectionBuilder!" }

        // The appid query is added before signing, so the signed path includes it.
        path += "?appid=" + appCredentials!!.key.key

        // URL
        val conn = try {
            (URL(url!! + path).openConnection() as HttpURLConnection)
        } catch (e: MalformedURLException) {
            // Only a malformed URL ends here; openConnection() does not connect yet, so its
            // IOException is reported as a network error.
            return PushConnectResult.Error(PushDeviceRegisterResult.GENERATE_URL_ERROR)
        } catch (e: IOException) {
            return PushConnectResult.Error(PushDeviceRegisterResult.NETWORK_ERROR)
        }

        // The signature is computed over this exact serialization of the body.
        val bodyStr = body.toString()

        // POST request
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true

        // Date header in RFC 1123 format (EEE, dd MMM yyyy HH:mm:ss GMT)
        val tz: TimeZone = TimeZone.getTimeZone("GMT")
        // Locale.US keeps weekday and month names in English whatever the device locale, as the
        // header format requires.
        val locale = Locale.US
        val gCal: Calendar = Calendar.getInstance(tz, locale)
        gCal.time = date!!
        val sdf: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale)
        // Without the GMT zone the formatter would print local time under a literal 'GMT' suffix.
        sdf.timeZone = tz
        val dateStr = sdf.format(gCal.time)
        conn.setRequestProperty("X-PRC-DATE", dateStr)

        // X-PRC-SIGNATURE header
        val signature = signatureBuilder
            .setMessage("POST")
            .setTitle(path!!)
            .setDate(date!!)
            .setCategory(bodyStr)
            .setTarget(appCredentials!!.payload).build()
            ?: return PushConnectResult.Error(PushDeviceRegisterResult.GENERATE_SIGNATURE_ERROR)
        // Reached only with a non-null signature; a null one returns GENERATE_SIGNATURE_ERROR and
        // the connection is never handed out.
        conn.setRequestProperty("X-PRC-SIGNATURE", signature)

        // X-PRC-VERSION header, only when a version is set
        version?.let {
            // Without a version the header is omitted entirely rather than sent empty.
            conn.setRequestProperty("X-PRC-VERSION", it)
        }
        return PushConnectResult.Success(conn)
    }

    /**
     * Success carries an unconnected connection with all headers set; Error carries the reason it
     * could not be built.
     */
    sealed class PushConnectResult {
        data class Success(val connection: HttpURLConnection) : PushConnectResult()
        data class Error(val error: PushDeviceRegisterResult) : PushConnectResult()
    }
}
