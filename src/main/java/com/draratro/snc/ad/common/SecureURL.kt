/*
 * Holds a URL string that is accepted only when it parses and its protocol is exactly https.
 */
package com.draratro.snc.ad.common

import java.net.MalformedURLException
import java.net.URL

class SecureURL @Throws(MalformedURLException::class) constructor(val absoluteString: String) {
    val url: URL
        get() = URL(absoluteString)

    init {
        val tempUrl = URL(absoluteString)
        if (tempUrl.protocol != "https") {
            throw MalformedURLException("Unsupported protocols have been specified.")
        }
    }
}
