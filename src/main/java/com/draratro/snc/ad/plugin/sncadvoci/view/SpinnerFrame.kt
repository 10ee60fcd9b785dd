/*
 * Shows a grey indeterminate progress spinner centered in a frame that starts invisible with
 * zero-size layout params and swallows every touch. applyAttributes copies the tag, fixed size and
 * relative size from ElementAttributes, fills any missing relative dimension with 1.0, applies an
 * optional spinner color, then attaches the spinner, so it should run once per instance. findByTag
 * answers only for this frame itself.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2

internal class SpinnerFrame(context: Context): FrameLayout(context, null), AdTagBase {
    private object TouchConsumer: OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            /* ---------------------------------------------------
               タッチを捨てる（透過させない）為にtrueを返す。
            --------------------------------------------------- */
            return true
        }
    }

    override var originalTag: String? = null
    override var specifiedSize: Size2? = null
    override var specifiedRatio: Ratio? = null
    private val progressBar: ProgressBar

    init {
        layoutParams = LayoutParams(0, 0)

        visibility = INVISIBLE

        progressBar = ProgressBar(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            indeterminateDrawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
        }

        setOnTouchListener(TouchConsumer)
    }

    override fun findByTag(tag: String): AdTagBase? {
        return if (tag == originalTag) this else null
    }

    // region AdTagBase(self/findByQid:Impl)

    override fun self(): AdTagBase {
        return super.self()
    }

    override fun findByQid(qid: String): AdTagBase? {
        return super.findByQid(qid)
    }

    // endregion

    fun applyAttributes(attributes: ElementAttributes) {
        // region AdTagBase core
        originalTag = attributes.tag
        specifiedSize = attributes.size

        specifiedRatio = attributes.relativeSize
        if (!attributes.hasWidth) {
            // When no width is given the relative width defaults to 1.0; relativeSize must be
            // non-null whenever width or height is missing, or !! throws.
            specifiedRatio!!.width = 1.0f
        }
        if (!attributes.hasHeight) {
            specifiedRatio!!.height = 1.0f
        }
        // endregion

        attributes.color?.apply {
            // Color.parseColor throws IllegalArgumentException for an unrecognized color string.
            progressBar.indeterminateDrawable?.setColorFilter(
                Color.parseColor(this),
                PorterDuff.Mode.SRC_IN
            )
        }

        // The spinner is added here rather than in init, so a second call would try to add a view
        // that already has a parent and throw.
        addView(progressBar)
    }
}
