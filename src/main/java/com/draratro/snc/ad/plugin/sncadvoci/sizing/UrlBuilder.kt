/*
 * Fills ${name} placeholders in a URL template from a map, returning null if the result is not a
 * valid URL.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

import java.net.MalformedURLException
import java.net.URL

object UrlBuilder {
    fun buildUrl(string: String, parameters: Map<String, String>): URL? {
        var result = string
        return try {
            for (entry in parameters.entries) {
                val key = entry.key
                    .replace("\${", "")
                    .replace("}", "")
                val REGEX = "^[A-Za-z0-9_]+"
                // Keys may include or omit ${ and }; a key is substituted only if it starts with a
                // letter, digit or underscore.
                if (Regex(REGEX).containsMatchIn(key) && result.contains("\${$key}")) {
                    result = result.replace("\${$key}", entry.value)
                }
            }
            URL(result)
        } catch (e: MalformedURLException) {
            null
        }
    }
}
