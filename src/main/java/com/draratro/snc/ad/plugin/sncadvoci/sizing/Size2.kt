/*
 * Holds an integer width and height in dp, where -1 marks an unspecified dimension, and converts
 * dp to pixels using the system display density. Pixel conversions round to the nearest pixel,
 * while roundToDensity rounds up.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

import android.content.res.Resources
import kotlin.math.ceil
import kotlin.math.roundToInt

class Size2(var width: Int, var height: Int) {

    companion object {
        /**
         * zero hands out this one instance on every call, so its mutable fields are shared by all
         * callers.
         */
        private val ZERO = Size2(0, 0)

        val zero: Size2
            get() { return ZERO }

        fun roundToDensity(dp: Float): Int {
            val resources = Resources.getSystem()
            val density = resources.displayMetrics.density
            // Rounds dp up to the next whole multiple of density, then up to an integer; with
            // density 1.5 and dp 4, 4/1.5 ceils to 3, 3*1.5 is 4.5, giving 5.
            return ceil(ceil(dp / density) * density).toInt()
        }

        fun dpToPixels(dp: Int): Int {
            val resources = Resources.getSystem()
            val density = resources.displayMetrics.density
            return (dp * density).roundToInt()
        }
    }

    fun getWidthPixels(): Int {
        val resources = Resources.getSystem()
        val density = resources.displayMetrics.density
        return (width * density).roundToInt()
    }

    fun getHeightPixels(): Int {
        val resources = Resources.getSystem()
        val density = resources.displayMetrics.density
        return (height * density).roundToInt()
    }

    // -1 marks an unspecified dimension
    val hasWidth: Boolean
        get() { return width != -1 }

    val hasHeight: Boolean
        get() { return height != -1 }

    val isSpecified: Boolean
        get() { return hasWidth && hasHeight }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Size2) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }
}
