/*
 * Parses text in the pattern yyyy/MM/dd HH:mm:ss as a GMT time in the US locale, returning null
 * instead of throwing when the text cannot be parsed.
 */
package com.draratro.prc.sdk.push

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class DateParser {

    private val timeZone: TimeZone = TimeZone.getTimeZone("GMT")
    private val locale: Locale = Locale.US

    fun parse(string: String): Date? {
        // A new format is built on every call, so calls never share SimpleDateFormat's mutable
        // state.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale)
        dateFormat.timeZone = timeZone
        return try {
            dateFormat.parse(string)
        } catch (e: ParseException) {
            null
        }
    }
}
