/*
 * Single-line text that scrolls as a marquee with faded horizontal edges, and pins its layout size
 * to the size it was last given.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class FadeEndTextView extends AppCompatTextView {

    private static final int FADING_EDGE_LENGTH = 30;

    public FadeEndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee();
    }

    private void initMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(0);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(FADING_EDGE_LENGTH);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Always reports focus because a marquee only scrolls on a focused or selected view; this
     * keeps it running without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Writes the new pixel size into the layout params, so wrap or match rules are replaced by
        // fixed values.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        setLayoutParams(lp);
    }
}
