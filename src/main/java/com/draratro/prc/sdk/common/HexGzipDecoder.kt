/*
 * Turns a hex string into gzip bytes, inflates them as UTF-8 text and accepts the text only when
 * splitting on '&' gives exactly two parts.
 */
package com.draratro.prc.sdk.common

import java.io.BufferedReader
import java.util.zip.GZIPInputStream

/**
 * Each character pair becomes one byte, e.g. "1f" is 31 and "ff" wraps to -1, and an odd last
 * character is dropped.
 */
class HexGzipDecoder : ListFetcher {

    /* Decodes a hex encoded, gzipped A string into its two '&'-separated parts. */
    override fun fetchList(string: String): List<String> = string
        .windowed(2, 2) { it.toString().toInt(16).toByte() }
        .toByteArray()
        .inputStream()
        .let { GZIPInputStream(it) }
        .reader()
        .buffered()
        .use(BufferedReader::readText)
        .split("&".toRegex())
        .takeIf { it.size == 2 }
        ?: throw IllegalArgumentException("The parameter in the A string are not correct.")
}
