package com.draratro.songpal.app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

/**
 * A ScrollView that checks the size of its content: it scrolls only while the content is taller
 * than the view. Besides touch it can be scrolled by a gesture of the gesture control screen.
 */
public class InnersizeChkScrollView extends ScrollView {

    public InnersizeChkScrollView(Context context) {
        super(context);
    }

    public InnersizeChkScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnersizeChkScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True when the content is taller than the space inside the paddings. */
    public boolean isScrollable() {
        if (getChildCount() == 0) {
            return false;
        }
        final View child = getChildAt(0);
        return child.getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Scrolls by a gesture's vertical distance (positive moves the content up). The point where
     * the gesture was made is not needed to scroll and may be null.
     */
    public void handleScroll(@Nullable Point point, float distance) {
        if (!isScrollable()) {
            return;
        }
        smoothScrollBy(0, Math.round(distance));
    }

    /** Back to the top of the content. */
    public void reset() {
        scrollTo(0, 0);
    }
}
