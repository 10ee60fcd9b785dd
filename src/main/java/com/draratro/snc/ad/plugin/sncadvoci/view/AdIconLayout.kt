/*
 * Measures and positions three children: an icon, a text and a media image, inside insets taken
 * from an ItemLayout. measure() must run before layout(), because layout reads the children's
 * measured sizes. measure() first fixes the icon at its layout-params size. It then sizes the text
 * and image either from the space left over or from a fixed image size, and returns the size of
 * the whole content. layout() places the icon and stacks or aligns the text and image. The icon's
 * position decides which layout method is used, and the image's position decides the order of the
 * text and image.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import com.draratro.snc.ad.plugin.sncadvoci.sizing.ImageMath
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2
import com.draratro.snc.ad.plugin.sncadvoci.view.ItemView.IconPosition
import com.draratro.snc.ad.plugin.sncadvoci.view.ItemView.ImagePosition
import kotlin.math.max

class AdIconLayout(
        private val icon: ImageView,
        private val textView: TextView,
        private val imageView: AdImageView,
        private val params: ItemLayout
) : LayoutDelegate {

    // Fits the image into [size], keeping its aspect ratio or applying its specified ratio.
    private fun fitToAspect(size: Size): android.util.Size {
        val (w, h) =
                if (imageView.aspectRatio?.isSpecified == true) {
                    val aspectRatio = imageView.aspectRatio!!
                    val gcd = ImageMath.gcd(aspectRatio.width, aspectRatio.height)
                    val ra = aspectRatio.width / gcd
                    val rb = aspectRatio.height / gcd
                    val widthFactor = size.width / ra.toFloat()
                    val newWidth = ra * widthFactor
                    val newHeight = rb * widthFactor
                    if (newWidth > size.width || newHeight > size.height) {
                        val heightFactor = size.height / rb.toFloat()
                        (ra * heightFactor).roundToDensity() to (rb * heightFactor).roundToDensity()
                    } else {
                        newWidth.roundToDensity() to newHeight.roundToDensity()
                    }
                } else if (imageView.specifiedRatio?.isSpecified == true) {
                    val ratio = imageView.specifiedRatio!!
                    val width1 =
                            if (params.isIconShown) {
                                0
                            } else {
                                toRatioPx(ratio.width, size.width)
                            }
                    val height1 =
                            if (params.isImageShown) {
                                0
                            } else {
                                toRatioPx(ratio.height, size.height)
                            }
                    width1 to height1
                } else {
                    val x = if (params.isIconShown) 0 else toRatioPx(1f, size.width)
                    val y = if (params.isImageShown) 0 else toRatioPx(1f, size.height)
                    x to y
                }

        return android.util.Size(w, h)
    }

    /**
     * Computed once on first use, so later changes to params.iconPosition or maxLines are not
     * picked up. Used as the bottom margin of the icon in layoutBottom.
     */
    private val topOffset: Int by lazy {
        params.iconPosition.paddingRect.bottom + params.maxLines.toPx()
    }

    /**
     * Also computed once. Reserved below the text/image block in every measure and layout
     * calculation.
     */
    private val bottomOffset: Int by lazy {
        params.iconPosition.textRect.bottom + params.maxLines.toPx()
    }

    /**
     * The 4dp gap between the image and the text is dropped when there is no text, so an
     * image-only item is not padded.
     */
    private fun horizontalGap() =
            if (textView.text.isEmpty()) {
                0
            } else 4.toPx()

    private fun verticalGap() =
            if (textView.text.isEmpty()) {
                0
            } else 4.toPx()

    /**
     * Anchors the icon to the bottom of the content area, topOffset above it, and centres it
     * horizontally. The text/image stack is then centred vertically in the space under
     * textRect.top. l and t matter only as differences, and children are placed from the
     * iconWidth/iconHeight origin.
     */
    private fun layoutBottom(l: Int, t: Int, r: Int, b: Int) {
        val iconWidth = params.iconWidth
        val iconHeight = params.iconHeight
        val textWidth = params.textWidth
        val textHeight = params.textHeight
        val iconPosition = params.iconPosition
        val w = r - l - textWidth - iconWidth
        val h = b - t - textHeight - iconHeight
        var iw = icon.measuredWidth
        var ih = icon.measuredHeight

        var il = iconWidth + (w - iw) / 2
        var tt = iconHeight + h - ih - topOffset

        icon.layout(il, tt, il + iw, tt + ih)

        var gap = verticalGap()
        var tw = textView.measuredWidth
        var th = textView.measuredHeight
        var mw = imageView.measuredWidth
        var mh = imageView.measuredHeight

        val tr = iconPosition.textRect
        // Example: h=200, textRect.top=10, mh=100, gap=4, th=30, bottomOffset=20 gives
        // restSpace=36, so the stack starts 18px lower. A negative value moves the stack up by the
        // whole overflow instead of half.
        val restSpace = h - tr.top - (mh + gap + th) - bottomOffset
        val tb = iconHeight + tr.top + if (restSpace >= 0) restSpace / 2 else restSpace
        // With the image at BOTTOM the text comes first and the image is placed below it; in every
        // other case the image comes first and the text follows. Each child is centred
        // horizontally in w.
        if (params.imagePosition == ImagePosition.BOTTOM) {
            var tl = iconWidth + (w - tw) / 2
            textView.layout(tl, tb, tl + tw, tb + th)
            tl = iconWidth + (w - mw) / 2
            tt = textView.bottom + gap
            imageView.layout(tl, tt, tl + mw, tt + mh)
        } else {
            var tl = iconWidth + (w - mw) / 2
            imageView.layout(tl, tb, tl + mw, tb + mh)
            tl = iconWidth + (w - tw) / 2
            tt = imageView.bottom + gap
            textView.layout(tl, tt, tl + tw, tt + th)
        }
    }

    /**
     * Places the icon at the left padding, centred vertically. The image and text are then
     * arranged after textRect.left. For an ImagePosition not in the when below, only the icon is
     * laid out.
     */
    private fun layoutAligned(t: Int, b: Int) {
        val iconWidth = params.iconWidth
        val iconHeight = params.iconHeight
        val textHeight = params.textHeight
        val iconPosition = params.iconPosition
        val h = b - t - textHeight - iconHeight
        var iw = icon.measuredWidth
        var ih = icon.measuredHeight
        var left = iconPosition.paddingRect.left + iconWidth
        var tp = iconHeight + (h - ih) / 2
        icon.layout(left, tp, left + iw, tp + ih)

        var mw = imageView.measuredWidth
        var mh = imageView.measuredHeight
        var tw = textView.measuredWidth
        var th = textView.measuredHeight
        val tl = iconPosition.textRect.left
        when (params.imagePosition) {
            // Side by side: image first, then text after the horizontal gap, each centred on its
            // own in the height h.
            ImagePosition.LEFT -> {
                left = iconWidth + iconPosition.textRect.left
                tp = iconHeight + (h - mh) / 2
                imageView.layout(left, tp, left + mw, tp + mh)
                left = imageView.right + horizontalGap()
                tp = iconHeight + (h - th) / 2
                textView.layout(left, tp, left + tw, tp + th)
            }
            ImagePosition.BOTTOM -> {
                val gap = verticalGap()
                left = iconWidth + tl
                // The image, gap and text are centred as one block; the half is taken of the
                // block's total height.
                tp = iconHeight + (h - (mh + gap + th)) / 2
                textView.layout(left, tp, left + tw, tp + th)
                tp = textView.bottom + gap
                imageView.layout(left, tp, left + mw, tp + mh)
            }
            ImagePosition.TOP -> {
                val gap = verticalGap()
                left = iconWidth + tl
                tp = iconHeight + (h - (mh + gap + th)) / 2
                imageView.layout(left, tp, left + mw, tp + mh)
                tp = imageView.bottom + gap
                textView.layout(left, tp, left + tw, tp + th)
            }
            else -> {
            }
        }
    }

    /**
     * Measures the text first so the image gets what is left, then fits the image to its ratio and
     * measures it EXACTLY. The returned size adds the textRect insets and bottomOffset. For LEFT
     * the widths add up and the height is the taller child; otherwise the heights add up and the
     * width is the wider child.
     */
    private fun measureAuto(widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        val aligned =
                params.imagePosition == ImagePosition.LEFT
        val horizontalOffset = if (aligned) horizontalGap() else 0
        val verticalOffset = if (aligned) 0 else verticalGap()
        val textSize = measureText(w, h, horizontalOffset, verticalOffset)
        // AT_MOST lets the text wrap inside the leftover space; for empty text measureText yields
        // 0x0.
        textView.measure(
                MeasureSpec.makeMeasureSpec(textSize.width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(textSize.height, MeasureSpec.AT_MOST)
        )
        val tVw = textView.measuredWidth
        val tVh = textView.measuredHeight
        val mediaSize = fitToAspect(measureMedia(widthMeasureSpec, heightMeasureSpec, tVw, tVh))
        val aw = mediaSize.width
        val ah = mediaSize.height
        imageView.measure(
                MeasureSpec.makeMeasureSpec(aw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ah, MeasureSpec.EXACTLY)
        )
        val mr = params.iconPosition.textRect
        return if (aligned) {
            val cw = mr.left + aw + horizontalOffset + tVw + mr.right
            val ch = mr.top + bottomOffset + max(ah, tVh)
            Size(cw, ch)
        } else {
            val left = mr.left + mr.right
            val cw = max(left + aw, left + tVw)
            val ch = bottomOffset + mr.top + ah + verticalOffset + tVh
            Size(cw, ch)
        }
    }

    /**
     * Used when the image has a fixed pixel size: the image is measured EXACTLY at that size
     * first. Its width (LEFT) or height (stacked) plus the gap is passed as the offset, so the
     * text gets only the remaining space. specifiedSize must be non-null here; measure() checks
     * isSpecified before calling this.
     */
    private fun measureWithSpecifiedSize(widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        val mw = imageView.specifiedSize!!.widthPixels
        val mh = imageView.specifiedSize!!.heightPixels
        imageView.measure(
                MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY)
        )
        val aligned =
                params.imagePosition == ImagePosition.LEFT
        val horizontalOffset = if (aligned) mw + horizontalGap() else 0
        val verticalOffset = if (aligned) 0 else mh + verticalGap()
        val textSize = measureText(w, h, horizontalOffset, verticalOffset)
        textView.measure(
                MeasureSpec.makeMeasureSpec(textSize.width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(textSize.height, MeasureSpec.AT_MOST)
        )
        val tVw = textView.measuredWidth
        val tVh = textView.measuredHeight
        val mr = params.iconPosition.textRect
        return if (aligned) {
            val cw = mr.left + horizontalOffset + tVw + mr.right
            val ch = mr.top + bottomOffset + max(mh, tVh)
            Size(cw, ch)
        } else {
            val left = mr.left + mr.right
            val cw = max(left + mw, left + tVw)
            val ch = bottomOffset + mr.top + verticalOffset + tVh
            Size(cw, ch)
        }
    }

    /**
     * Works out the space left for the image. When a spec is not EXACTLY, the icon style's pixel
     * size wins over the text style's fraction of the spec size. Then the insets and the text plus
     * gap (on the axis the text shares) are subtracted, with a floor of 0. Example: w=400 not
     * exact, textStyle.width=0.5 gives 200; minus viewWidth 40, gap 4 and text 100 for LEFT leaves
     * 56.
     */
    private fun measureMedia(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
            tVw: Int,
            tVh: Int
    ): Size {
        var w = View.MeasureSpec.getSize(widthMeasureSpec)
        var h = View.MeasureSpec.getSize(heightMeasureSpec)
        val mr = params.iconPosition.textRect
        val viewWidth = params.iconWidth + params.textWidth + mr.left + mr.right
        val viewHeight = params.iconHeight + params.textHeight + mr.top + bottomOffset
        val iconStyle = params.iconStyle
        val textStyle = params.textStyle
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w =
                    when {
                        iconStyle?.hasWidth == true -> iconStyle.widthPixels
                        textStyle?.hasWidth == true -> (w * textStyle.width).roundToDensity()
                        else -> w
                    }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h =
                    when {
                        iconStyle?.hasHeight == true -> iconStyle.heightPixels
                        textStyle?.hasHeight == true -> (h * textStyle.height).roundToDensity()
                        else -> h
                    }
        }
        return if (params.imagePosition == ImagePosition.LEFT) {
            Size(
                    max(w - viewWidth - (horizontalGap() + tVw), 0),
                    max(h - viewHeight, 0)
            )
        } else {
            Size(
                    max(w - viewWidth, 0),
                    max(h - viewHeight - (verticalGap() + tVh), 0)
            )
        }
    }

    /**
     * Space for the text: the spec size minus the item insets, the textRect/bottomOffset margins
     * and the caller's offset on each axis, with a floor of 0.
     */
    private fun measureText(w: Int, h: Int, widthOffset: Int, heightOffset: Int): Size {
        if (textView.text.isEmpty()) {
            return Size(0, 0)
        }
        val tr = params.iconPosition.textRect
        val textWidth = w - params.iconWidth - params.textWidth
        val textHeight = h - params.iconHeight - params.textHeight
        return Size(
                max(textWidth - tr.left - widthOffset - tr.right, 0),
                max(textHeight - tr.top - heightOffset - bottomOffset, 0)
        )
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        if (params.iconPosition == IconPosition.BOTTOM) {
            layoutBottom(l, t, r, b)
        } else {
            layoutAligned(t, b)
        }
    }

    /**
     * The icon is always measured EXACTLY at its layout-params size, before any other child. Both
     * the aspect-ratio case and the default case go through measureAuto; only a specified size
     * takes the fixed-size path.
     */
    override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        icon.measure(
                MeasureSpec.makeMeasureSpec(
                        icon.layoutParams.width,
                        MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                        icon.layoutParams.height,
                        MeasureSpec.EXACTLY
                )
        )
        return if (imageView.aspectRatio?.isSpecified == true) {
            measureAuto(widthMeasureSpec, heightMeasureSpec)
        } else if (imageView.specifiedSize?.isSpecified == true) {
            measureWithSpecifiedSize(widthMeasureSpec, heightMeasureSpec)
        } else measureAuto(widthMeasureSpec, heightMeasureSpec)
    }

    private fun Int.toPx(): Int = Size2.dpToPixels(this)

    // Scales value by ratio (capped at 1); non-positive results become 0.
    private fun toRatioPx(ratio: Float, value: Int): Int {
        val px = ((if (ratio > 1f) 1f else ratio) * value)
        return if (px > 0) px.roundToDensity() else 0
    }

    private fun Float.roundToDensity(): Int = Size2.roundToDensity(this)

    companion object
}
