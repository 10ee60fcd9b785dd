/*
 * Holds a width and height as floats, where -1 in either marks that dimension as unspecified;
 * equality and hashing compare both fields.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

class Ratio(var width: Float, var height: Float) {

    companion object {
        /**
         * Accepts a non-negative number without leading zeros, with at most two decimals and an
         * optional trailing percent sign, e.g. "0" or "12.5%", but not "05" or "1.234".
         */
        val PATTERN = Regex("^(?:0|[1-9][0-9]*)(?:\\.[0-9]{1,2})?%?$")
    }

    // -1 marks an unspecified dimension
    val hasWidth: Boolean
        get() { return width != -1.0f }

    val hasHeight: Boolean
        get() { return height != -1.0f }

    val isSpecified: Boolean
        get() { return hasWidth && hasHeight }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Ratio) return false

        if (width.compareTo(other.width) != 0) return false
        if (height.compareTo(other.height) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        return "Ratio(width=$width, height=$height)"
    }
}
