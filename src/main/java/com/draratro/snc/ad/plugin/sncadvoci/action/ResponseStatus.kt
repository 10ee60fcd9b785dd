/*
 * Response outcome kinds, each with a mutable message; only ServerError starts non-empty.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

internal enum class ResponseStatus(var message: String) {
    NoResponse(""),
    NoData(""),
    ClientError(""),
    ServerError("Status code: ");
}
