/*
 * Wraps an ID string of 1 to 36 characters and rejects any other length with
 * IllegalArgumentException.
 */
package com.draratro.snc.ad.common

class VOCIID(val value: String) {
    init {
        if (value.isEmpty()) throw IllegalArgumentException("ID is empty.")
        if (value.count() > 36) throw IllegalArgumentException("ID value is too long.")
    }

    override fun toString(): String {
        return value
    }
}
