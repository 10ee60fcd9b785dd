package com.draratro.songpal.app.util;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class ScrollViewUtil {

    public static void hideWhenNotScrollable(final View view,
                                         final ScrollView scrollView) {
        // Uses INVISIBLE, so the view keeps its space in the layout.
        bindScrollVisibility(view, scrollView, false);
    }

    /**
     * True when the content is taller than the scroll view, so it can scroll up or down.
     */
    public static boolean canScroll(final ScrollView scrollView) {
        return scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1);
    }

    /**
     * Visibility is decided once, after the next layout pass, when the content height is known.
     * Later content changes do not update it. Null arguments are ignored.
     */
    public static void bindScrollVisibility(final View view,
                                              final ScrollView scrollView,
                                              final boolean gone) {
        if (scrollView == null || view == null) {
            return;
        }

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(gone ? View.GONE : View.INVISIBLE);
                }

                // The listener is one-shot: it removes itself so later layouts do not toggle the
                // view again.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

}
