package com.draratro.prc.sdk.push

/**
 * The application key, the first part of the A string; it is sent as the `appid` query.
 *
 * @param key the key, not blank, or IllegalArgumentException is thrown
 */
class PushKey(val key: String) {
    init {
        require(key.isNotBlank()) { "The key is empty." }
    }
}
