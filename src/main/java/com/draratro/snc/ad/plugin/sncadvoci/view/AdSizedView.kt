package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.draratro.snc.ad.plugin.sncadvoci.view.VisibilityTarget
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2

/**
 * Plain view that only holds the size and ratio given by its tag attributes.
 */
class AdSizedView(context: Context)
    : View(context, null), AdTagBase, VisibilityTarget {

    /** The tag attribute of this advoci tag */
    override var originalTag: String? = null

    /** The ratio that is contained in tag */
    override var specifiedRatio: Ratio? = null

    /** The size that is contained in tag */
    override var specifiedSize: Size2? = null

    init {
        // Starts at 0x0 layout params, so the view takes no space until a size is applied.
        layoutParams = ViewGroup.LayoutParams(0, 0)
    }

    /**
     * Applies attributes here.
     * @param attributes The parameters described in the advoci
     */
    internal fun applyAttributes(attributes: ElementAttributes) {
        originalTag = attributes.tag
        // One size value sets both width and height. toInt drops any fraction.
        attributes.sizeValue?.toInt()?.let {
            specifiedSize = Size2(it, it)
        }
        // One percentage is used as the ratio for both axes.
        attributes.sizePercent?.toFloat()?.let {
            specifiedRatio = Ratio(it, it)
        }
        visibility = attributes.visibility
    }

    override fun onLayoutUpdate(visibility: ViewType.Visibility) {
        // Any other visibility value returns early and leaves the current visibility unchanged.
        this.visibility = when (visibility) {
            ViewType.Visibility.VISIBLE -> VISIBLE
            ViewType.Visibility.INVISIBLE -> INVISIBLE
            ViewType.Visibility.GONE -> GONE
            else -> return
        }
    }
}
