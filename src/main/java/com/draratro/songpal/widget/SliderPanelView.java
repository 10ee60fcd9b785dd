/*
 * Draws a row of vertical step sliders on a translucent SurfaceView placed above the window, and
 * lets the user drag each one between evenly spaced step rows. setSliderArray builds one
 * SliderState per item, works out the row spacing and paints. surfaceChanged repeats that layout
 * and paint whenever the size changes. Touches pick a column from x and a row from y, then store
 * the row as that column's anchor and mark the column selected. The ValueChangeListener is then
 * notified, and every repaint goes through drawFrame into drawContent. Rows are numbered from the
 * top down, while values passed to the listener count from the bottom (stepCount - 1 - row).
 */
package com.draratro.songpal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.draratro.songpal.util.Logger;

public class SliderPanelView extends SurfaceView implements SurfaceHolder.Callback {

	public SliderPanelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public SliderPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public SliderPanelView(Context context)
	{
		super(context);
		initView(context, null);
	}

	Drawable knobDrawable;
	Drawable activeKnobDrawable;
	Drawable activeDotDrawable;
	Drawable dotDrawable;
	Drawable highlightDrawable;
	Drawable labelBackgroundDrawable;

	/**
	 * These pixel defaults are replaced by dimension resources in initView before any drawing.
	 */
	int touchWidth = 30;
	float knobWidth = 16.0f;
	float topMargin = 16.0f;
	float bottomMargin = 16.0f;
	float dotSize = 16.0f;
	float dotWidth = 16.0f;

	private Drawable trackDrawable;
	private Drawable markerDrawable;
	private int trackThickness = 6;
	float trackInset = 8.0f;

	private int labelX = 24;

	int highlightHeight = 4;

	boolean touchActive = false;
	boolean highlightVisible = false;
	private SliderItemList sliderArray;
	/**
	 * Derived by recomputeLayout. The step count comes only from the first item, so all columns
	 * share the first item's row count.
	 */
	int stepCount = 0;
	float stepSpacing = 0.0f;
	private int labelWidth = 32;
	private int labelHeight = 32;
	private int labelTextSize = 14;
	private int labelTextColor = 0xFFFFFFFF;
	private int valueTextSize = 10;
	private int valueTextColor = 0xFFFFFFFF;
	boolean valueLabelVisible = false;
	/**
	 * Column and bottom-counted step from the last accepted touch. onTouchEvent uses them to tell
	 * a repeated touch from a change, and drawHighlight uses the step to place its bar.
	 */
	int selectedSliderIndex = 0;
	int selectedStepIndex = 0;

	int anchorIndex = 0;
	ValueChangeListener valueChangeListener;
	/**
	 * Parallel to sliderArray, one entry per item. drawKnobs and drawDots index it with
	 * sliderArray positions.
	 */
	SliderState[] sliders;

	VelocityTracker velocityTracker = null;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Number of consecutive fast horizontal moves. It is reset by a slow move or by lifting the
	 * finger.
	 */
	int flingCount = 0;

	private boolean knobVisible = false;
	private boolean sliderMode = false;

    /*
     ************************************************************************************
     * Private methods
     ************************************************************************************
     */
	private float stepY(int stepIndex)
	{
		// Row 0 is the top row. Example: paddingTop 0, topMargin 16, dotSize 16, spacing 20 and
		// index 2 give 0 + 16 + 8 + 40 = 64.
		return getPaddingTop() + topMargin + dotSize/2 + stepSpacing * stepIndex;
	}

	private void clearSliderSelection()
	{
		// sliders is built only by setSliderArray, so before that call there is nothing to clear.
		if (sliders == null)
		{
			return;
		}
		for(SliderState s : sliders)
		{
			s.selected = false;
		}
	}

	private void initView(Context context, AttributeSet attributeSet)
	{
		setFocusable(true);
		setFocusableInTouchMode(true);

		setWillNotDraw(false);

		if (context == null)
		{
			// Without a context, the static unscaled ViewConfiguration values are used instead of
			// the density-scaled ones.
			minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		}
		else
		{
			ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
			minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
			maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
		}

		knobDrawable = getResources().getDrawable(R.drawable.slider_knob);
		activeKnobDrawable = getResources().getDrawable(R.drawable.slider_active_knob);
		trackDrawable = getResources().getDrawable(R.drawable.slider_track);
		markerDrawable = getResources().getDrawable(R.drawable.slider_marker);
		activeDotDrawable = getResources().getDrawable(R.drawable.slider_active_dot);
		dotDrawable = getResources().getDrawable(R.drawable.slider_dot);
		highlightDrawable = getResources().getDrawable(R.drawable.volume_divider);

		touchWidth = getResources().getDimensionPixelSize(R.dimen.eq_touch_width);
		knobWidth = getResources().getDimensionPixelSize(R.dimen.eq_knob_width);
		topMargin = getResources().getDimensionPixelSize(R.dimen.eq_top_margin);
		bottomMargin = getResources().getDimensionPixelSize(R.dimen.eq_bottom_margin);
		dotSize = getResources().getDimensionPixelSize(R.dimen.eq_dot_size);
		dotWidth = getResources().getDimensionPixelSize(R.dimen.eq_dot_width);
		trackThickness = getResources().getDimensionPixelSize(R.dimen.eq_track_thickness);
		trackInset = getResources().getDimensionPixelSize(R.dimen.eq_track_inset);
		highlightHeight = getResources().getDimensionPixelSize(R.dimen.eq_highlight_height);

		labelX = getResources().getDimensionPixelSize(R.dimen.eq_label_x);
        labelWidth = getResources().getDimensionPixelSize(R.dimen.eq_label_width);
        labelHeight = getResources().getDimensionPixelSize(R.dimen.eq_label_height);
		labelTextSize = getResources().getDimensionPixelSize(R.dimen.eq_label_text_size);
		labelTextColor = getResources().getColor(R.color.widget_light_color);
        labelBackgroundDrawable = getResources().getDrawable(R.drawable.background_eq_slider_text);

		valueTextSize = getResources().getDimensionPixelSize(R.dimen.eq_drag_label_text_size);
		valueTextColor = getResources().getColor(2131296263);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(valueTextSize);
		paint.setColor(valueTextColor);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		// Enlarges the bottom margin by the full height of the value text (bottom minus the
		// negative top). This reserves the space below each knob where drawKnobs draws the item
		// label.
		bottomMargin = bottomMargin + (fontMetrics.bottom - fontMetrics.top);

		// A translucent format plus Z order on top lets the CLEAR in drawContent show whatever
		// lies behind the view. The callback makes surfaceChanged drive the first layout and
		// paint.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
		getHolder().addCallback(this);
	}

	private void drawSliderLabel(Canvas canvas, String text, int sliderIndex)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelTextSize);
		paint.setColor(labelTextColor);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Columns split the inner width equally. Example: width 400, no padding and 5 items give
		// 80, so column 2 is centred at 160 + 40 = 200.
		float columnWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / sliderArray.size();		
		float textCenterX = columnWidth/2 + (getPaddingLeft() + sliderIndex * columnWidth);
		float textWidth = paint.measureText(text);
		Paint bgPaintUp = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaintUp.setTextSize(labelTextSize);
		bgPaintUp.setColor(Color.rgb(127, 126, 126));
		Paint bgPaintDown = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaintDown.setTextSize(labelTextSize);
		bgPaintDown.setColor(Color.rgb(78, 76, 76));
		
		Rect bounds = new Rect();

		// The background box is labelHeight wide and labelWidth tall. It starts half of
		// labelHeight left of the column centre and sits at the top of the view.
		float rectSideLength = labelHeight;	
		float rectRapX = rectSideLength;
		float rectRapY = labelWidth;
		float rectCenterX = textCenterX;
		
		float x = rectCenterX - labelHeight / 2;
		float y = 0;
        bounds.set((int)x, (int)y , (int)(x + rectRapX), (int)(y + rectRapY));
        labelBackgroundDrawable.setBounds(bounds);
        labelBackgroundDrawable.draw(canvas);
		Rect padding = new Rect();
		labelBackgroundDrawable.getPadding(padding);
		// Centres the text inside the drawable's padded content area. Subtracting (descent +
		// ascent) / 2 centres the glyphs vertically on y, then offsetTextY raises them further.
		x = x + padding.left + (rectRapX - padding.left - padding.right)/2 - textWidth/2;
		y = y + padding.top + ((rectRapY- padding.top - padding.bottom)/2);
		int offsetTextY = getContext().getResources().getDimensionPixelSize(R.dimen.eq_label_offset_text_y);
		canvas.drawText(text, x , y - (fontMetrics.descent + fontMetrics.ascent)/2 - offsetTextY, paint);
	}

	private void drawRowLabel(Canvas canvas, String value, Point point)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(valueTextSize);
		paint.setColor(valueTextColor);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float columnWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / sliderArray.size();
		
		float x = labelX;
		float y = point.y;
		
		// The text is right-aligned so it ends at labelX, and vertically centred on point.y.
		canvas.drawText(value, x - paint.measureText(value), y - (fontMetrics.descent+fontMetrics.ascent)/2, paint);
	}

	private void drawCenteredText(Canvas canvas, String value, PointF point)
	{
		// A null string draws nothing, so items without a label leave the space under their knob
		// empty.
		if(value != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(valueTextSize);
			paint.setColor(valueTextColor);

			Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			float x = labelX;
			float y = point.y;
			float width = paint.measureText(value);

			// Subtracting the negative font top puts the top of the text at point.y, just below
			// the knob's bottom edge, with x centred on point.x.
			canvas.drawText(value, point.x - width/2, y - fontMetrics.top, paint);
		}
	}

	private void drawFrame(SurfaceHolder surfaceHolder)
	{
		// lockCanvas returns null while the surface does not exist, so calls made before
		// surfaceCreated draw nothing. Drawing runs synchronously on the caller's thread.
		Canvas canvas = surfaceHolder.lockCanvas();

		if (null != canvas)
		{
			drawContent(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	private void recomputeLayout()
	{
		if (sliderArray == null)
		{
			stepCount = 0;
			stepSpacing = 0.0f;
		}
		else if (sliderArray.size() < 1)
		{
			stepCount = 0;
			stepSpacing = 0.0f;
		}
		else
		{
			stepCount = sliderArray.get(0).stepCount;
			// The first and last row centres are availableHeight apart. Example: height 200, no
			// padding, top 16, bottom 30 and dot 16 give 138, so 7 steps give a spacing of 23.
			float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - topMargin - bottomMargin - dotSize;

			if (availableHeight != 0)
			{
				if (stepCount <= 1)
				{
					// A single row takes the whole height as its spacing. Only the multi-step
					// branch clamps a negative spacing to 0.
					stepSpacing = availableHeight;
				}
				else
				{
					stepSpacing = availableHeight/(stepCount - 1);
					if (stepSpacing < 0.0f)
					{
						stepSpacing = 0.0f;
					}
				}
			}
			else
			{
				stepSpacing = availableHeight;
			}
		}
	}

	private void drawContent(Canvas canvas)
	{
		if (canvas != null)
		{
			// The surface keeps its previous frame, so it is cleared to transparent before every
			// redraw.
			canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);

			if ((sliderArray != null)
			&&(sliderArray.size() > 0))
			{
				// Knobs go first so tracks and dots paint over them. The delta label and highlight
				// appear only when knobs are visible and slider mode is off.
				drawKnobs(canvas);
				drawTracks(canvas);
				if (knobVisible == true)
				{
					if(false == sliderMode) {
						drawDeltaLabel(canvas);
						drawHighlight(canvas);
					}
					drawDots(canvas);					
				}
			}
		}
	}

	private void drawKnobs(Canvas canvas)
	{
		float columnWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / sliderArray.size();

		for (int i = 0; i < sliderArray.size(); i++)
		{
			float columnCenterX = getPaddingLeft() + columnWidth * i + columnWidth/2;
			float sliderTop = getPaddingTop();
			// This is the inner height, so the knob spans from topMargin below the top padding
			// down to height - paddingBottom - bottomMargin.
			float sliderBottom = getHeight() - getPaddingTop() - getPaddingBottom();

			Rect knobBounds = new Rect((int)(columnCenterX - knobWidth / 2), (int)(sliderTop + topMargin), (int)(columnCenterX + knobWidth / 2), (int)(sliderTop + topMargin + (sliderBottom - topMargin - bottomMargin)));

			if (sliders[i].selected == true)
			{
				activeKnobDrawable.setBounds(knobBounds);
				activeKnobDrawable.draw(canvas);
			}
			else
			{
				knobDrawable.setBounds(knobBounds);
				knobDrawable.draw(canvas);
			}
			PointF point = new PointF(knobBounds.left + knobBounds.width()/2, knobBounds.bottom);
			drawCenteredText(canvas, sliderArray.get(i).label, point);
		}
	}

	private void drawHighlight(Canvas canvas)
	{
		if (highlightVisible == true)
		{
			Rect highlightBounds = new Rect();

			// Converts the bottom-counted selected step back to a top-down row. Example: 7 steps
			// and value 5 give row 1.
			float y = stepY(stepCount - 1 - selectedStepIndex);
			highlightBounds = new Rect(0 + getPaddingLeft(), (int)(y - highlightHeight / 2.0f), getWidth() - getPaddingRight(), (int)(y + highlightHeight / 2.0f));
			highlightDrawable.setBounds(highlightBounds);
			highlightDrawable.draw(canvas);
		}
	}

	private void drawDeltaLabel(Canvas canvas)
	{
		if (valueLabelVisible == true)
		{

			int anchorPoint = stepCount/2;
			for (int column = 0; column < sliders.length; column++)
			{
				if (sliders[column].selected == true)
				{
					// The step value measured above the middle row. Example: 7 steps and anchor 1
					// give 6 - 1 - 3 = +2, shown as "+2".
					int delta = stepCount - 1 - sliders[column].anchor - anchorPoint;
					String text;
					if (delta > 0)
					{
						text = "+" + String.valueOf(delta);
					}
					else if (delta == 0)
					{
						text = String.valueOf(delta);
					}
					else
					{
						text = "-" + String.valueOf(Math.abs(delta));
					}
					drawSliderLabel(canvas, text, column);
					
					// Only the first selected column gets a label. clearSliderSelection in the
					// touch path leaves at most one selected column anyway.
					break;
				}
			}
		}
	}

	private void drawDots(Canvas canvas)
	{
		float columnWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / sliderArray.size();
		Rect dotBounds = null;
		boolean selection = false;

		for(SliderState state : sliders)
		{
			if (state.selected == true)
			{
				selection = true;
				break;
			}
		}

		for (int index = 0; index < sliders.length; index++)
		{
			// anchor is a top-down row index, so it feeds stepY directly.
			int dotPosition = sliders[index].anchor;
			float centerX = getPaddingLeft() + columnWidth * index + columnWidth/2;

			float y = stepY(dotPosition);
			dotBounds = new Rect((int)(centerX - dotWidth / 2), (int)(y - dotSize / 2), (int)(centerX + dotWidth / 2), (int)(y + dotSize / 2));

			if (sliders[index].selected == true)
			{
				activeDotDrawable.setBounds(dotBounds);
				activeDotDrawable.draw(canvas);
			}
			else if (selection == false && touchActive == false)
			{
				activeDotDrawable.setBounds(dotBounds);
				activeDotDrawable.draw(canvas);
			}
			else
			{
				dotDrawable.setBounds(dotBounds);
				dotDrawable.draw(canvas);
			}
		}
	}

	protected void drawTracks(Canvas canvas)
	{
		Rect trackRect;

		float columnWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / sliderArray.size();
		int anchorPoint = stepCount/2;
		
		// An even step count has no single middle row, so -1 keeps any step from matching and no
		// zero marker is drawn.
		if (stepCount % 2 == 0) {
			anchorPoint = -1;
		}
		// Tracks join neighbouring column centres, so n items give n - 1 segments, each shortened
		// by trackInset at both ends.
		for (int column = 0; column < sliderArray.size() - 1; column++)
		{
			float x1 = (int)(getPaddingLeft() + columnWidth * column + columnWidth/2 + trackInset);
			float x2 = (int)(getPaddingLeft() + columnWidth * (column + 1) + columnWidth/2 - trackInset);
			
			for (int step = 0; step < stepCount; step++)
			{
				float y = stepY(step);
				// Adding 0.5 before the int cast rounds the track edges to the nearest pixel
				// instead of truncating them.
				trackRect = new Rect((int)x1, (int)(y - trackThickness / 2.0f + 0.5f), (int)x2, (int)(y + trackThickness / 2.0f + 0.5f));

				// The top, bottom and middle rows use the marker drawable, and the rows between
				// them use the plain track.
				if (step == 0 || step == stepCount - 1 || anchorPoint == step)
				{
					markerDrawable.setBounds(trackRect);
					markerDrawable.draw(canvas);

					// Row labels are drawn once, beside the first segment. Example: 7 steps give
					// "+3" at the top, "0" in the middle and "-3" at the bottom.
					if(column == 0) {
						Point point = new Point();

						point.x = (int) (x1 - trackInset - columnWidth / 2);
						point.y = (int) y;

						if(step == 0) {
							drawRowLabel(canvas, "+" + String.valueOf(stepCount - 1 - stepCount / 2), point);
						}
						else if(anchorPoint == step) {
							drawRowLabel(canvas, "0", point);
						}
						else if(step == stepCount - 1) {
							drawRowLabel(canvas, "-" + String.valueOf(stepCount / 2), point);
						}
					}
				}
				else
				{
					trackDrawable.setBounds(trackRect);
					trackDrawable.draw(canvas);
				}
			}
		}
	}

    /*
     ************************************************************************************
     * View Overrides
     ************************************************************************************
     */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When disabled, events are still consumed because the method falls through to return
		// true.
		if (touchEnabled == true)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchActive = true;

				if (velocityTracker == null)
				{
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(event);

				break;

			case MotionEvent.ACTION_UP:
				touchActive = false;

				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
					flingCount = 0;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				touchActive = true;

				if (velocityTracker == null)
				{
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(event);

				VelocityTracker velocityTrackerRef = velocityTracker;
				velocityTrackerRef.computeCurrentVelocity(500, maxFlingVelocity);
				final float vel = velocityTrackerRef.getXVelocity();

				// Velocity is in pixels per 500 ms. The third consecutive move faster than 50 in x
				// hides the row highlight, and any slower move resets the count and shows it
				// again.
				if (Math.abs(vel) > 50)
				{
					if (++flingCount > 2)
					{
						highlightVisible = false;
					}
				}
				else
				{
					flingCount = 0;
					highlightVisible = true;
				}

			default:

				break;
			}

			try
			{
				// Integer division here, unlike the float column width used when drawing. If no
				// array has been set, sliderArray.size() throws and the catch below logs it.
				int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, sliderArray.size());

				for (int i = 0; i < sliderArray.size(); i++)
				{
					// The hit box is touchWidth wide, centred on the column, with 20 px of slack
					// on each side. It also allows 20 px above the top margin and 20 px below the
					// bottom edge.
					float left = getPaddingLeft()+ columnWidth * i + columnWidth/2.0f - touchWidth/2.0f - 20;
					float right = getPaddingLeft() + columnWidth * i + columnWidth/2.0f + touchWidth/2.0f + 20;
					float top = getPaddingTop() + topMargin;
					float bottom = getHeight() - getPaddingBottom() - topMargin + 20;

					float x = event.getX();
					float y = event.getY();

					if ((event.getX() >= left)
					&&(event.getX() < right)
					&&(event.getY() >= top - 20)
					&&(event.getY() < bottom))
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:

							if(flingCount > 2) {
								highlightVisible = false;
							}
							else {
								highlightVisible = true;
							}

							// Only the touched column stays selected, which drawDeltaLabel and
							// drawDots rely on.
							clearSliderSelection();
							valueLabelVisible = true;
							float absoluteY = getHeight();						
							float relativeY = event.getY();
							float startY = - 20;

							if (stepCount > 0)
							{
								int selectedIndex;
								int stepValue;

								// Band k covers half a spacing above and below row k's centre. The first
								// band reaches up to -20 and the last down to getBottom() + 20.
								// For example, top 16, dot 16, spacing 20 and y 30 give k = 0.
								for (selectedIndex = 0; ; selectedIndex++)
								{
									if (selectedIndex >= stepCount)
									{
										// No step matched the touch position
										selectedIndex = -1;
										stepValue = 0;
										break;
									}

									float endY = stepY(selectedIndex) + stepSpacing / 2.0f;
									startY = endY - stepSpacing;
									if (selectedIndex == stepCount - 1)
									{
										endY = getBottom() + 20;
									}

									if (selectedIndex == 0)
									{
										startY = - 20;  
									}

									if ((startY < relativeY)
									&&(endY >= relativeY))
									{
										stepValue = stepCount - 1 - selectedIndex;
										sliders[i].selected = true;
										sliders[i].anchor = selectedIndex;
										break;
									}
								}

								if (selectedIndex < 0)
								{
									valueLabelVisible = false;
									// A touch between rows returns false without repainting,
									// reporting the event as unhandled.
									return false;
								}

								 if (stepValue < 0)
								{
									stepValue = 0;
								}
								else if (stepValue >= stepCount)
								{
									stepValue = stepCount - 1;
								}
								
								// A repeated touch-down on the same column and step reports
								// onValueTouched. A move that stays on the same step reports
								// nothing, and any other change reports onValueChanged.
								if (selectedStepIndex == stepValue
								&&(i == selectedSliderIndex))
								{
									if (valueChangeListener != null
									&&(event.getAction() == MotionEvent.ACTION_DOWN))
									{
										valueChangeListener.onValueTouched(i, stepValue);
									}
								}
								else if (valueChangeListener != null)
								{
									valueChangeListener.onValueChanged(i, stepValue);
								}
								selectedStepIndex = stepValue;
								selectedSliderIndex = i;
								
								drawFrame(getHolder());
								// Returning here skips the closing switch, so the selection and
								// label stay on screen until the finger lifts or leaves the column
								// boxes.
								return true;
							}

							break;

						case MotionEvent.ACTION_UP:
							valueLabelVisible = false;
							highlightVisible = false;
							clearSliderSelection();
							drawFrame(getHolder());

							break;
						}
					}
				}
			}
			catch (NullPointerException e)
			{
				Logger.logException(e);
			}

			// Reached on lift, when no column box was hit, or when stepCount is 0. Each of these
			// clears the selection and label, then repaints.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:
				highlightVisible = false;
				valueLabelVisible = false;
				clearSliderSelection();
				drawFrame(getHolder());

				break;

			default:

				if (valueLabelVisible == true)
				{
					valueLabelVisible = false;
					clearSliderSelection();

					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						highlightVisible = false;

						break;
					}

					drawFrame(getHolder());
					break;
				}

				drawFrame(getHolder());
				break;
			}
		}

		return true;
	}


    /*
     ************************************************************************************
     * Public methods
     ************************************************************************************
     */
	public void setKnobVisibility(boolean hidden)
	{
		// The flag is stored as given. True lets drawContent paint dots, the delta label and the
		// highlight from the next frame on, since nothing is repainted here.
		knobVisible = hidden;
	}

	public void setOnValueChangeListener(ValueChangeListener listener)
	{
		valueChangeListener = listener;
	}

	public void setSliderArray(SliderItemList array)
	{
		sliderArray = array;

		// array must not be null. Each column's state is rebuilt from scratch, so earlier
		// selections are dropped.
		sliders = new SliderState[array.size()];

		for(int i = 0; i < array.size(); i++)
		{
			SliderState sliderState = new SliderState(this);

			// Converts the item's bottom-counted offset into a top-down row. Example: 7 steps and
			// offset 4 give row 2.
			sliderState.anchor = (array.get(i).stepCount - 1 - array.get(i).offset);
			if (i == 0)
			{
				sliderState.selected = false;
			}
			else
			{
				sliderState.selected = false;
			}
			sliders[i] = sliderState;
		}

		// If the surface is not ready yet, nothing is drawn, and surfaceChanged repeats the layout
		// and paint later.
		recomputeLayout();
		drawFrame(getHolder());

	}

	public void setSliderMode(boolean setFlag)
	{
		// True hides the delta label and highlight. It takes effect at the next repaint.
		sliderMode = setFlag;
	}

	private boolean touchEnabled = true;

	public void setTouchControl(boolean enable)
	{
		touchEnabled = enable;
	}

    /*
     ************************************************************************************
     * SurfaceHolder.Callback overrides
     ************************************************************************************
     */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		/*
		 * gets called when the surface is created
		 */

	}

	/**
	 * Runs on every size change, including the first. Spacing depends on getHeight(), so it is
	 * recomputed before the repaint.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		/*
		 * gets called when size of surface changes
		 */

		recomputeLayout();
		drawFrame(surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{

	}
}
