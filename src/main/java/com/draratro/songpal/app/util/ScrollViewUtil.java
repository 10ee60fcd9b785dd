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
     * Scrolls so that the top of view, a descendant of scrollView, comes to the top of the visible
     * area (as far as the content allows). Runs after the next layout pass, when positions are
     * known. Null arguments are ignored.
     */
    public static void scrollToView(final View view, final ScrollView scrollView) {
        if (scrollView == null || view == null) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int top = 0;
                View current = view;
                while (current != null && current != scrollView) {
                    top += current.getTop();
                    if (!(current.getParent() instanceof View)) {
                        break;
                    }
                    current = (View) current.getParent();
                }
                scrollView.smoothScrollTo(0, top);
            }
        });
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
