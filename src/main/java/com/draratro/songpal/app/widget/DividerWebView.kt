/*
 * A WebView that tells a listener whether content lies above and below the visible area, so
 * dividers can be shown at the top and bottom. After each draw, scroll and size change,
 * updateDividerState compares the scroll position with the scroll range and view height, and calls
 * the listener only when either flag differs from the last pair.
 */
package com.draratro.songpal.app.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.webkit.WebView
import com.draratro.songpal.util.SpLog

class DividerWebView : WebView {
    companion object {
        private val TAG: String = DividerWebView::class.java.simpleName
    }

    /**
     * The last pair sent to the listener. Both start false, so nothing is sent until content
     * overflows or is scrolled.
     */
    private var topDividerShown = false
    private var bottomDividerShown = false

    private var topDividerEnabled = true
    private var bottomDividerEnabled = true

    var stateChangeListener: ((Boolean, Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun notifyDividerStateChange(showTop: Boolean, showBottom: Boolean) {
        SpLog.debug(
            TAG,
            "notifyDividerStateChange top:" + showTop + " bottom:" + showBottom
        )

        // Each flag reaches the listener only while its enabled field is true. Both fields start
        // true and are never changed here.
        stateChangeListener?.invoke(
            showTop && topDividerEnabled,
            showBottom && bottomDividerEnabled
        )
    }

    private fun updateDividerState() {
        val currentOffset = getScrollY()
        val totalRange = computeVerticalScrollRange()
        val visibleHeight = getMeasuredHeight()

        val isNotAtTop = currentOffset > 0
        // With a range of 1000 and a height of 400, a scrollY of 600 gives 600 < 600, which is
        // false, so the bottom counts as reached.
        val isNotAtBottom = currentOffset < totalRange - visibleHeight

        if (isNotAtTop != topDividerShown || isNotAtBottom != bottomDividerShown) {
            notifyDividerStateChange(isNotAtTop, isNotAtBottom)

            topDividerShown = isNotAtTop
            bottomDividerShown = isNotAtBottom
        }
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Checking on draw catches a change in scroll range that comes with no scroll or resize.
        updateDividerState()
    }

    protected override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        updateDividerState()
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        updateDividerState()
    }
}
