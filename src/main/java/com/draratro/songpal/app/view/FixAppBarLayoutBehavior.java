/*
 * AppBarLayout behaviour that runs the standard nested-scroll handling, then stops a non-touch
 * (fling) nested scroll once the app bar can move no further in the scroll's direction. Touch
 * scrolls are left alone.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * Constructor used when the behaviour is named in a layout attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void preventOverscroll(int dyUnconsumed, @NonNull AppBarLayout child, @NonNull View target, int type) {

        // Stop nested scrolling when AppBarLayout is at TOP or BOTTOM

        if (type ==  ViewCompat.TYPE_NON_TOUCH) {
            final int currentOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded, and minus the total scroll range means fully
            // collapsed. With a range of 200, dy 50 at offset -200 stops the scroll, while dy 50
            // at offset -100 does not.
            boolean shouldScrollingStop = (dyUnconsumed < 0 && currentOffset == 0) // TOP
                    || (dyUnconsumed > 0 && currentOffset == -child.getTotalScrollRange()); // BOTTOM


            if (shouldScrollingStop) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        preventOverscroll(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Pre-scroll passes the full dy, so the check also fires before the child consumes any of
        // it.
        preventOverscroll(dy, child, target, type);
    }

}
