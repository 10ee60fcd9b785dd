/*
 * Draws a VOCIDrawable of the given type inside insets that are given in dp and converted to
 * pixels. setColor keeps the color and passes it to the inner drawable.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.graphics.drawable.InsetDrawable
import com.draratro.snc.ad.param.VOCIColor
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size

internal class ColoredInsetDrawable(private val drawableType: Int, left: Int, top: Int, right: Int, bottom: Int) : InsetDrawable(VOCIDrawable(drawableType), Size.dpToPixels(left), Size.dpToPixels(top), Size.dpToPixels(right), Size.dpToPixels(bottom)) {

    private var color: VOCIColor? = null

    fun setColor(color: VOCIColor) {
        this.color = color
        val drawable = drawable
        (drawable as VOCIDrawable).setColor(color)
    }

}
