/*
 * Builds a Base64 HMAC-SHA256 signature over a request's method, path, GMT date and an optional
 * body hash. The inherited setters store into fields with other names: setTarget sets the
 * credentials, setCategory the body, setMessage the method and setTitle the path. build needs all
 * of these except the body.
 */
package com.draratro.prc.sdk.push

import android.util.Base64
import java.security.MessageDigest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The builder for api signature
 */
internal class HmacSignatureBuilder : PushPayloadBuilder {

    private var secretKey: ApiCredentials? = null
    private var body: String? = null
    private var method: String? = null
    private var path: String? = null
    private var date: Date? = null

    override fun setTarget(value: ApiCredentials): PushPayloadBuilder {
        secretKey = value
        return this
    }

    override fun setCategory(value: String?): PushPayloadBuilder {
        body = value
        return this
    }

    override fun setMessage(value: String): PushPayloadBuilder {
        method = value
        return this
    }

    override fun setTitle(value: String): PushPayloadBuilder {
        path = value
        return this
    }

    override fun setDate(value: Date): PushPayloadBuilder {
        date = value
        return this
    }

    override fun build(): String? {
        // Missing values are checked in the order method, path, date, secretKey, so the first
        // unset one names the exception.
        val method = this.method ?: throw IllegalStateException(
            "method is not set in the SignatureBuilder!"
        )
        val path = this.path ?: throw IllegalStateException(
            "path is not set in the SignatureBuilder!"
        )
        val date = this.date ?: throw IllegalStateException(
            "date is not set in the SignatureBuilder!"
        )
        val secretKey = this.secretKey ?: throw IllegalStateException(
            "secretKey is not set in the SignatureBuilder!"
        )
        val timeZone = TimeZone.getTimeZone("GMT")
        val locale = Locale.US
        // The date format is USA by offering a date by UTC.
        val calendar = Calendar.getInstance(timeZone, locale)
        calendar.time = date
        // Renders the abbreviated weekday, the day, the abbreviated month, the year and the
        // 24-hour time, then a literal GMT.
        val dateFormat: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale)
        dateFormat.timeZone = timeZone
        val formattedDate = dateFormat.format(calendar.time)
        return try {
            // The parts are joined with no separators, so method "POST" and path "/v1/x" give
            // "POST/v1/x" followed directly by the formatted date.
            val data: StringBuilder = StringBuilder(method).append(path).append(formattedDate)
            // A null or empty body adds nothing. Otherwise the Base64 of the SHA-256 digest of its
            // UTF-8 bytes, with no line breaks, is appended.
            body?.takeIf { it.isNotEmpty() }?.let {
                val mdigest = MessageDigest.getInstance("SHA-256")
                mdigest.update(it.toByteArray(Charsets.UTF_8))
                val digestBuild = Base64.encodeToString(mdigest.digest(), Base64.NO_WRAP)
                data.append(digestBuild)
            }

            val mac = Mac.getInstance("HmacSHA256")
            // The HMAC key is the UTF-8 bytes of the credentials' secret.
            val sKey = SecretKeySpec(
                secretKey.secret.toByteArray(Charsets.UTF_8),
                "HmacSHA256"
            )
            mac.init(sKey)
            val dataDigest = data.toString().toByteArray(Charsets.UTF_8)

            Base64.encodeToString(mac.doFinal(dataDigest), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
