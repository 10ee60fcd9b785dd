/*
 * Draws one string centred horizontally on a stored point, with the text's lowest extent resting
 * on that point's y. VolumeSeekBar calls setText and updatePosition and then invalidates. setText
 * alone does not trigger a redraw. In the layout editor the fields are never set up and onDraw
 * draws nothing.
 */
package com.draratro.songpal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VolumeTextView extends View
{
	private String text;
	private PointF textPosition;
	private Paint textPaint;
	private int textSize = 0;
	private int textColor = 0;

	public VolumeTextView(Context context)
	{
		super(context);
		initPaint();
	}

	public VolumeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public VolumeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint()
	{
		// In edit mode the paint, text and position stay null, which is why onDraw checks
		// isInEditMode before drawing.
		if (!isInEditMode())
		{
			textSize = getResources().getDimensionPixelSize(R.dimen.item_text_size);
			textColor = getResources().getColor(R.color.general_text_color);
	        text = "";
	        textPosition = new PointF();
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
	}

	private void drawText(Canvas canvas, String value, PointF point)
	{
		if(value != null) {
			textPaint.setTextSize(textSize);
			textPaint.setColor(textColor);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float y = point.y;
			float width = textPaint.measureText(value);

			// Subtracting fontMetrics.bottom lifts the baseline so the lowest descender ends
			// exactly at point.y.
			canvas.drawText(value, point.x - width / 2, y - fontMetrics.bottom, textPaint);
		}
	}

	public void updatePosition(Rect rect, int offset)
	{
		// x is the thumb's left edge shifted by the seek bar's left padding. y is this view's
		// bottom edge in its parent's coordinates.
		textPosition.set(rect.left + offset, getBottom());
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		invalidate();
	}

	@Override
    protected void onDraw(Canvas canvas)
	{
        super.onDraw(canvas);

    	if (!isInEditMode())
    	{
    		drawText(canvas, text, textPosition);
    	}
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Schedules a redraw after every layout pass, so the text follows any new size or
        // position.
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int ow, int oh)
    {
        super.onSizeChanged(width, height, ow, oh);

        postInvalidate();
    }

    public void setText(String textString)
    {
    	// Only the string is stored. The caller must invalidate to show it.
    	text = textString;
    }
}
