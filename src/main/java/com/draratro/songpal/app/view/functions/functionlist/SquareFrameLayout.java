/*
 * Measures as a square FrameLayout by reusing the width constraint for the height.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height as well, so both sides are measured against the
        // same constraint; an exact width of 200px gives a 200px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
