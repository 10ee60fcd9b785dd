/*
 * Checks that A is lowercase hex, then decodes it through a ListFetcher, with hex-gzip as the
 * default. It builds a PushKey from the first part and ApiCredentials from the second. Each
 * failure surfaces as IllegalArgumentException with a fixed message, and the original cause is
 * dropped.
 */
package com.draratro.prc.sdk.push

import com.draratro.prc.sdk.common.HexGzipDecoder
import com.draratro.prc.sdk.common.ListFetcher

/**
 * Represents the A string that used for push.
 *
 * @param A A string used for push.
 * @param decoder Decoder of the A string.
 */
class PushAString @JvmOverloads constructor(
    A: String,
    decoder: ListFetcher = HexGzipDecoder()
) {
    companion object

    val key: PushKey
    val payload: ApiCredentials

    init {
        // Uppercase hex and the empty string are rejected before any decoding.
        if (!A.matches("^[a-f0-9]+$".toRegex())) {
            throw IllegalArgumentException("PushAString did not match the pattern(^[a-f0-9]+$)")
        }
        val params = try {
            decoder.fetchList(A)
        } catch (e: Exception) {
            throw IllegalArgumentException("PushAString Decode failure.")
        }
        // A custom decoder may return more than two parts, and the extras are ignored.
        if (params.size < 2) {
            throw IllegalArgumentException("Internal value is invalid.")
        }
        key = try {
            PushKey(params[0])
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Internal value is invalid.")
        }
        payload = try {
            ApiCredentials(params[1])
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("Internal value is invalid.")
        }
    }
}
