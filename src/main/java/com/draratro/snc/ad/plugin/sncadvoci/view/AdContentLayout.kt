package com.draratro.snc.ad.plugin.sncadvoci.view

import android.util.Size
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Px
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2
import com.draratro.snc.ad.plugin.sncadvoci.sizing.gcd
import kotlin.math.max

/**
 * Layout delegate of the content.
 *
 * @param icon the icon view
 * @param title the title view
 * @param description the description view
 * @param params the layout parameter described in the original tag
 */
internal class AdContentLayout(
    private val icon: ImageView,
    private val title: TextView?,
    private val description: AdImageView?,
    private val params: AdItemLayout
) : LayoutDelegate {

    // Bottom inset of each area plus the converted spacing of the parameters
    private val firstOffset by lazy { params.iconPosition.paddingRect.bottom + Size2.dpToPixels(params.maxLines) }

    private val secondOffset by lazy { params.iconPosition.textRect.bottom + Size2.dpToPixels(params.maxLines) }

    private val thirdOffset by lazy { params.iconPosition.imageRect.bottom + Size2.dpToPixels(params.maxLines) }

    private fun scaleToPixels(scale: Float, size: Int): Int {
        // The scale is capped at 1, so the result never exceeds size. For example, 0.5 of 300
        // gives 150 before rounding.
        return (if (scale > 1) 1f else scale)
            .times(size)
            .let {
                // A zero or negative product, such as one from a negative scale, gives 0 and skips
                // density rounding.
                if (it > 0) Size2.roundToDensity(it) else 0
            }
    }

    /**
     * Retrieves the region of measure.
     * @param widthSpec the measure spec of width
     * @param heightSpec the measure spec of height
     * @return the available size of measure
     */
    private fun measureContent(widthSpec: Int, heightSpec: Int): Size {
        @Px var parentWidth = MeasureSpec.getSize(widthSpec)
        @Px var parentHeight = MeasureSpec.getSize(heightSpec)
        // Horizontal space reserved outside the image: both side margins plus the left and right
        // insets of textRect.
        val imageSelfWidth = params.iconWidth + params.textWidth +
                params.iconPosition.textRect.left + params.iconPosition.textRect.right
        // Vertical space reserved uses secondOffset rather than textRect.bottom, so the extra
        // spacing is kept free too.
        val imageSelfHeight = params.iconHeight + params.textHeight +
                params.iconPosition.textRect.top + secondOffset

        val iconStyle = params.iconStyle
        val contentStyle = params.textStyle

        // Applies only when the parent does not fix the size. The icon style's own pixel width
        // wins over the content style's fraction of the offered width. For example, AT_MOST 400
        // with width 0.5 gives 200 before rounding.
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) {
            if (iconStyle != null && iconStyle.hasWidth()) {
                parentWidth = iconStyle.widthPixels
            } else if (contentStyle != null && contentStyle.hasWidth()) {
                parentWidth = Size2.roundToDensity(parentWidth * contentStyle.width)
            }
        }
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            if (iconStyle != null && iconStyle.hasHeight()) {
                parentHeight = iconStyle.heightPixels
            } else if (contentStyle != null && contentStyle.hasHeight()) {
                parentHeight = Size2.roundToDensity(parentHeight * contentStyle.height)
            }
        }
        // Clamped at 0 so the available area never goes negative when the reserved space exceeds
        // the offered size.
        return Size(max(parentWidth - imageSelfWidth, 0), max(parentHeight - imageSelfHeight, 0))
    }

    private fun layoutBottomAligned(left: Int, top: Int, right: Int, bottom: Int) {
        // Calculate layout equivalent for leading and trailing
        val leading = params.iconWidth
        val trailing = params.textWidth
        val verticalTop = params.iconHeight
        val verticalBottom = params.textHeight
        val imageLp = params.iconPosition
        // Children are centred inside the band between the leading and trailing margins, then
        // shifted by leading. For example, width 300 with margins of 20 gives 260, and a 60px icon
        // gets left (260-60)/2+20 = 120.
        val adjustedWidth = (right - left) - trailing - leading // Right - Left - TRAILING
        val adjustedHeight = (bottom - top) - verticalBottom - verticalTop

        val iconWidth = icon.measuredWidth
        val iconHeight = icon.measuredHeight
        // imageは中央寄せ
        val iconLeft = (adjustedWidth - iconWidth) / 2 + leading
        // The icon sits on the bottom edge of the content band, raised by firstOffset.
        val iconTop = verticalTop + adjustedHeight - iconHeight - firstOffset
        icon.layout(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight)

        title?.let {
            val titleWidth = it.measuredWidth
            val titleHeight = it.measuredHeight
            // タイトルは中央寄せ
            val titleLeft = (adjustedWidth - titleWidth) / 2 + leading
            // Integer division truncates, so an odd leftover pixel goes below the title.
            val titleTop = verticalTop + (adjustedHeight - titleHeight - thirdOffset) / 2
            title.layout(titleLeft, titleTop, titleLeft + titleWidth, titleTop + titleHeight)
        }
        description?.let {
            val textWidth = description.measuredWidth
            val textHeight = description.measuredHeight
            // textは中央寄せ
            val textLeft = leading + (adjustedWidth - textWidth) / 2
            // The description is centred in the band that starts at textRect.top and ends
            // secondOffset above the bottom.
            val textTop = verticalTop +
                    (adjustedHeight - imageLp.textRect.top - secondOffset - textHeight) / 2 +
                    imageLp.textRect.top
            description.layout(textLeft, textTop, textLeft + textWidth, textTop + textHeight)
        }
    }

    /**
     * Horizontal positions here come only from leading plus fixed insets, so the left and right
     * edges are not needed.
     */
    private fun layoutTopAligned(top: Int, bottom: Int) {
        // Calculate layout equivalent for leading and trailing
        val leading = params.iconWidth
        val verticalTop = params.iconHeight
        val verticalBottom = params.textHeight
        val imageLp = params.iconPosition
        val adjustedHeight = (bottom - top) - verticalBottom - verticalTop

        val iconWidth = icon.measuredWidth
        val iconHeight = icon.measuredHeight
        // imageはoffset+中央寄せ
        val iconLeft = imageLp.paddingRect.left + leading
        val iconTop = verticalTop + (adjustedHeight - iconHeight) / 2
        icon.layout(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight)

        title?.let {
            // タイトルは中央寄せ
            val titleWidth = it.measuredWidth
            val titleHeight = it.measuredHeight
            // offsetのみ対応
            val titleLeft = imageLp.imageRect.left + leading
            val titleTop = verticalTop + (adjustedHeight - titleHeight) / 2
            title.layout(titleLeft, titleTop, titleLeft + titleWidth, titleTop + titleHeight)
        }
        description?.let {
            val textWidth = description.measuredWidth
            val textHeight = description.measuredHeight
            // offsetのみ対応
            val textLeft = imageLp.textRect.left + leading
            val textTop = verticalTop + (adjustedHeight - textHeight) / 2
            description.layout(textLeft, textTop, textLeft + textWidth, textTop + textHeight)
        }
    }

    /**
     * Computes the size of image.
     * @param widthSpec The measure spec of the width
     * @param heightSpec The measure spec of the height
     * @return The size of the image
     */
    private fun computeSpecifiedSize(widthSpec: Int, heightSpec: Int): Size {
        // Without a description the size is 0x0. measure only calls this when a description
        // exists.
        val image = description ?: return Size(0, 0)
        val containerRect = measureContent(widthSpec, heightSpec)
        val imageSize = image.specifiedSize
        return when {
            imageSize != null && imageSize.isSpecified() -> {
                // Dividing by the GCD reduces the size to its aspect ratio. For example, 1920x1080
                // has GCD 120, giving 16:9.
                val divider = gcd(imageSize.width, imageSize.height)
                // 1. 縦、横のサイズをGCDで割ってアスペクト比を得る
                val h = imageSize.width / divider
                val v = imageSize.height / divider
                // 2. 横幅に合わせて倍率を算出
                val scale = containerRect.width.toFloat() / h.toFloat()
                // 3. 収まらなければ高さに合わせる(fitInside)
                val x = scale * h
                val y = scale * v

                // Fit to width first and fall back to fitting the height. For example, a 320x100
                // area with 16:9 gives scale 20 and height 180 > 100. The ratio then becomes
                // 100/9, giving about 178x100.
                if (x > containerRect.width || y > containerRect.height) {
                    val ratio = containerRect.height.toFloat() / v.toFloat()
                    Size2.roundToDensity(h * ratio) to Size2.roundToDensity(v * ratio)
                } else {
                    Size2.roundToDensity(x) to Size2.roundToDensity(y)
                }
            }
            else -> {
                // 記載の比率に応じて算出
                val imageRatio = image.specifiedRatio
                val hasRatio = imageRatio != null && imageRatio.isSpecified()
                Pair(
                    // iconはオフセットが有効のみ
                    when {
                        // The width is forced to 0 when params.isIconShown(). The height check
                        // below is the same for isImageShown().
                        params.isIconShown() -> 0
                        // hasRatio has already checked that imageRatio is non-null.
                        hasRatio -> scaleToPixels(imageRatio!!.width, containerRect.width)
                        else -> scaleToPixels(1f, containerRect.width)
                    },
                    when {
                        // descriptionはオフセットが有効のみ
                        params.isImageShown() -> 0
                        hasRatio -> scaleToPixels(imageRatio!!.height, containerRect.height)
                        else -> scaleToPixels(1f, containerRect.height)
                    }

                )
            }
        }.let {
            return Size(it.first, it.second)
        }
    }

    /**
     * Layout the children component in this view.
     * @param left The left rectangle of this view
     * @param top The top rectangle of this view
     * @param right The right rectangle of this view
     * @param bottom The bottom rectangle of this view
     */
    override fun layout(left: Int, top: Int, right: Int, bottom: Int) {
        // Only BOTTOM uses bottom alignment. Every other position is laid out as top aligned.
        if (params.iconPosition == IconLayout.IconPosition.BOTTOM) {
            layoutBottomAligned(left, top, right, bottom)
        } else {
            layoutTopAligned(top, bottom)
        }
    }

    /**
     * Measure children view.
     * @param widthSpec The measure spec of the width
     * @param heightSpec The measure spec of the height
     * @return The size of this view
     */
    override fun measure(widthSpec: Int, heightSpec: Int): Size {
        val layoutInX = MeasureSpec.getSize(widthSpec)
        val layoutInY = MeasureSpec.getSize(heightSpec)

        // The icon is measured exactly at its layout params width and height.
        icon.measure(
            MeasureSpec.makeMeasureSpec(icon.layoutParams.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(icon.layoutParams.height, MeasureSpec.EXACTLY)
        )
        var measuredWidth = 0
        var measuredHeight = 0

        if (description != null) {
            // The description is forced to exactly the computed image size.
            val imageSize = computeSpecifiedSize(widthSpec, heightSpec)
            description.measure(
                MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY)
            )
            val insets = params.iconPosition.textRect
            measuredWidth = insets.left + imageSize.width + insets.right
            // The height counts secondOffset, so the bottom inset plus spacing is part of the
            // size.
            measuredHeight = insets.top + imageSize.height + secondOffset
        }

        if (title != null) {
            // タイトルの最大サイズを出す
            val titleWidth = layoutInX - params.iconWidth - params.textWidth
            val titleHeight = layoutInY - params.iconHeight - params.textHeight
            val marginRect = params.iconPosition.imageRect
            // それに応じてmeasure
            val measuredTitleWidth = titleWidth - marginRect.left - marginRect.right
            val measuredTitleHeight = titleHeight - marginRect.top - thirdOffset
            title.measure(
                    MeasureSpec.makeMeasureSpec(measuredTitleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(measuredTitleHeight, MeasureSpec.AT_MOST)
            )
            // When a title exists, the larger of these values and the description's size is kept.
            measuredWidth = max(measuredWidth, marginRect.left + title.measuredWidth + marginRect.right)
            measuredHeight = max(measuredHeight, marginRect.top + title.measuredHeight + thirdOffset)
        }
        return Size(measuredWidth, measuredHeight)
    }
}
