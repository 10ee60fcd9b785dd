package com.draratro.songpal.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

/**
 * A ScrollView that tells a listener whether divider lines should show at its top and bottom
 * edges: at the top while it is scrolled down, at the bottom while there is more content below.
 */
public class DividerScrollView extends ScrollView {

    /**
     * Told when one of the edges changes between showing and hiding its divider.
     */
    public interface OnDividerStateChangeListener {
        void onDividerStateChanged(boolean showTop, boolean showBottom);
    }

    private boolean topDividerShown = false;
    private boolean bottomDividerShown = false;

    @Nullable
    private OnDividerStateChangeListener listener;

    public DividerScrollView(Context context) {
        super(context);
    }

    public DividerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDividerStateChangeListener(@Nullable OnDividerStateChangeListener listener) {
        this.listener = listener;
    }

    private void updateDividerState() {
        final int currentOffset = getScrollY();
        final int totalRange = computeVerticalScrollRange();
        final int visibleHeight = getMeasuredHeight();

        final boolean isNotAtTop = currentOffset > 0;
        final boolean isNotAtBottom = currentOffset < totalRange - visibleHeight;

        // The listener is called only when a state changes.
        if (isNotAtTop != topDividerShown || isNotAtBottom != bottomDividerShown) {
            topDividerShown = isNotAtTop;
            bottomDividerShown = isNotAtBottom;
            if (listener != null) {
                listener.onDividerStateChanged(isNotAtTop, isNotAtBottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content height can change without scrolling, so the state is checked on every draw.
        updateDividerState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateDividerState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDividerState();
    }
}
