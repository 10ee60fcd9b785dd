/*
 * Draws a step indicator. The layout inflates its own child line and then paints a gradient
 * drawable over that line, clipped so that only the part for the current position shows. The
 * position comes from the indicatorPos XML attribute or from setIndicatorPos. onLayout resets the
 * clip rectangle to the line's current bounds, and updateClipRect then widens it, so the visible
 * width follows both layout changes and position changes. In the layout editor the dimension
 * lookups, clip updates and gradient drawing are all skipped.
 */
package com.draratro.songpal.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.draratro.songpal.R;

public class OoBEIndicator extends RelativeLayout {
    private int indicatorPos = 0;
    private int indicatorHeight = 0;
    private int indicatorMarginTop = 0;
    private int indicatorMarginEnd = 0;

    private Drawable indicatorDrawable;
    private Rect clipRect;

    RelativeLayout indicatorLine;

    public OoBEIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void init(final Context context, final AttributeSet attrs,
                      final int defStyleAttr, final int defStyleRes) {
        // Turns drawing on for this layout, which as a ViewGroup is marked by default as drawing
        // nothing.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.oobe_indicator, this);

        indicatorLine = (RelativeLayout) findViewById(R.id.indicatorline);

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.OoBEIndicator);
        indicatorPos = arr.getInteger(R.styleable.OoBEIndicator_indicatorPos, 0);
        arr.recycle();

        if (!isInEditMode()) {
            // indicator height
            indicatorHeight = getResources().getDimensionPixelSize(R.dimen.oobe_indicator_height);
            // indicator margin top
            indicatorMarginTop = getResources()
                    .getDimensionPixelSize(R.dimen.oobe_indicator_margin_top);
            // indicator margin end
            indicatorMarginEnd = getResources()
                    .getDimensionPixelSize(R.dimen.oobe_indicator_margin_end);
        }

        indicatorDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.bg_sphero_gradation);

        // Starts with zero size, so nothing is painted before the first layout sets real bounds.
        clipRect = new Rect(0, 0, 0, 0);
    }

    /**
     * Recomputes the clip and requests a redraw. Before the first layout the line's width is still
     * zero, so the real clip is only set once onLayout runs.
     */
    public void setIndicatorPos(final int pos) {
        this.indicatorPos = pos;
        updateClipRect();
        invalidate();
    }

    private void updateClipRect() {
        if (!isInEditMode()) {
            if (indicatorLine == null) {
                return;
            }
            // The line width minus the end margin is split into four equal segments, and integer
            // division drops the remainder. For example, a width of 410 with a margin of 10 gives
            // segments of 100.
            final int indicatorWith = (indicatorLine.getWidth() - indicatorMarginEnd) / 4;
            if (clipRect == null) {
                clipRect = new Rect(indicatorLine.getLeft(), indicatorLine.getTop(),
                        indicatorLine.getLeft(), indicatorLine.getBottom());
            }

            int value = 0;
            // Position 0 shows nothing, 4 or more shows the whole line less one pixel, and 1 to 3
            // show that many segments plus half the end margin. With segments of 100 and a margin
            // of 10, position 2 gives 205.
            if (indicatorPos == 0) {
                value = 0;
            } else if (indicatorPos >= 4) {
                value = indicatorLine.getWidth() - 1;
            } else {
                value = ((indicatorWith * indicatorPos) + (indicatorMarginEnd / 2));
            }

            // Only the right edge moves; the left, top and bottom stay as onLayout set them from
            // the line.
            clipRect.right = indicatorLine.getLeft() + value;
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Children are drawn first so that the gradient ends up on top of the line.
        super.dispatchDraw(canvas);
        if (indicatorLine == null) {
            return;
        }

        if (!isInEditMode()) {
            final int saveCount = canvas.getSaveCount();

            // draw indicator
            canvas.clipRect(clipRect);
            // The drawable always covers the full line; the clip alone decides how much of it is
            // seen.
            indicatorDrawable.setBounds(indicatorLine.getLeft(),
                    indicatorLine.getTop(),
                    indicatorLine.getRight(),
                    indicatorLine.getBottom());
            indicatorDrawable.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        super.onLayout(changed, l, t, r, b);
        if (indicatorLine == null) {
            return;
        }

        if (!isInEditMode()) {
            // Resets the clip to zero width at the line's left edge on every layout, so
            // updateClipRect measures from the line's new position.
            if (clipRect == null) {
                clipRect = new Rect(indicatorLine.getLeft(), indicatorLine.getTop(),
                        indicatorLine.getLeft(), indicatorLine.getBottom());
            } else {
                clipRect.set(indicatorLine.getLeft(), indicatorLine.getTop(),
                        indicatorLine.getLeft(), indicatorLine.getBottom());
            }
        }
        updateClipRect();
    }
}
