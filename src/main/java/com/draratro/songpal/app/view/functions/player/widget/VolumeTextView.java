/*
 * Draws one string centered horizontally, with its lowest descent resting on the view's bottom
 * edge, using a text size and color read from resources. The anchor point is recomputed on every
 * size change. setText only stores the string, so the new text appears on the next redraw, which
 * layout, size changes and attaching all request.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

public class VolumeTextView extends View {
	private int textSize = 0;
	private int textColor = 0;

	private PointF textPosition;
	private Paint paint;
	private String text;

	public VolumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}
	
	private void drawText(Canvas canvas, String text, PointF pos) {
		if (text == null) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setColor(textColor);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = pos.y;
		float w = paint.measureText(text);
		// For example, a view 200 wide with text 60 wide draws from x 70. Subtracting fm.bottom
		// from the bottom edge keeps descenders inside the view.
		canvas.drawText(text, pos.x-(w/2), y - fm.bottom, paint);
	}

	private void initialize() {
		// In edit mode paint and textPosition stay null, which is why onDraw and onSizeChanged
		// check edit mode first.
		if (!isInEditMode()) {
			textSize = getResources().getDimensionPixelSize(R.dimen.h0);
			textColor = ContextCompat.getColor(getContext(), R.color.l);
			text = "";
			textPosition = new PointF();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			return;
		}
		drawText(canvas, text, textPosition);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!isInEditMode()) {
			textPosition.set(w / 2f, h);
		}
		postInvalidate();
	}

	/**
	 * Does not invalidate the view. A null value makes drawText skip drawing.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
