/*
 * Draws a ring as a square centred inside the padded area, with an arc over it that starts at the
 * top and runs clockwise. setState stores the angle and the on flag, and onDraw reads them on the
 * next draw. Both paints share one stroke width, and only the arc's colour changes with the on
 * flag.
 */
package com.draratro.songpal.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dial of the lighting control screen: a ring with an arc from the top, clockwise, over the
 * current angle (0..360). The arc is drawn in the "on" colour while the lighting is on, in the
 * track colour otherwise.
 */
public class LightingIndicator extends View {
    private static final int TRACK_COLOR = Color.GRAY;
    private static final int ON_COLOR = Color.rgb(0xFF, 0xA0, 0x00);

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle = 0;
    private boolean on = false;

    public LightingIndicator(final Context context) {
        this(context, null);
    }

    public LightingIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The 6 dp stroke is converted to pixels, so at density 2 both paints draw 12 px wide.
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(TRACK_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
    }

    public void setState(final float angle, final boolean on) {
        this.angle = angle;
        this.on = on;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the whole stroke inside the square.
        float half = trackPaint.getStrokeWidth() / 2;
        // The side is the smaller padded dimension: width 200, height 120 and paddings of 10 give
        // a content area of 180 by 100, so size is 100.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A view with no room inside its paddings draws nothing.
        if (size <= 0) {
            return;
        }
        // Centres the square in the content area; with the numbers above, left is 10 + (180 - 100)
        // / 2 = 50 and top is 10.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        // The full track circle is drawn first, so the arc is painted on top of it.
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        arcPaint.setColor(on ? ON_COLOR : TRACK_COLOR);
        // -90 degrees is the top of the oval and a positive sweep runs clockwise, so an angle of
        // 90 covers the top-right quarter.
        canvas.drawArc(bounds, -90, angle, false, arcPaint);
    }
}
