package com.draratro.prc.sdk.push

/**
 * The API secret, the second part of the A string; it keys the request signature.
 *
 * @param secret the secret, not blank, or IllegalArgumentException is thrown
 */
class ApiCredentials(val secret: String) {
    init {
        require(secret.isNotBlank()) { "The secret is empty." }
    }
}
