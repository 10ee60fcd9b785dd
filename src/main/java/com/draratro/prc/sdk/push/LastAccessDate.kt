/*
 * Holds a timestamp read from yyyy/MM/dd HH:mm:ss GMT text, or the current time when no text is
 * given. toString writes it back in the same pattern, so its output parses again to the same
 * second.
 */
package com.draratro.prc.sdk.push

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class LastAccessDate(dateString: String?) {

    val date: Date

    init {
        // Only null falls back to now; a non-null string that fails to parse throws instead.
        date = dateString?.let {
            DateParser().parse(it) ?: throw IllegalArgumentException(
                "LastAccessDate can not format Date from $dateString"
            )
        } ?: Date()
    }

    override fun toString(): String {
        val timeZone = TimeZone.getTimeZone("GMT")
        val locale = Locale.US
        // The date format is USA by offering a date by UTC.
        val calendar = Calendar.getInstance(timeZone, locale)
        calendar.time = date
        val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale)
        dateFormat.timeZone = timeZone
        return dateFormat.format(calendar.time)
    }
}
