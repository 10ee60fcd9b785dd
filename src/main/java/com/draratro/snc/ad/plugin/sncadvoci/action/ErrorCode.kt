/*
 * Timeout, client and service failure kinds, each with a mutable message.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

internal enum class ErrorCode {
    TIMEOUT_ERROR,
    CLIENT_ERROR,
    SERVICE_ERROR;

    var message: String = ""

}
