/*
 * Draws an equalizer panel on a SurfaceView: one vertical track per column, tick rows between
 * neighbouring columns with +/0/- scale labels, a thumb at each column's current row, and an
 * optional highlight bar and value box. setSliderArray builds the per-column Slider state and
 * calls updateStepSize, which derives the shared row count and pixel spacing that getStepY and
 * every draw method use. When touch control is on, onTouchEvent maps a touch to a column and row,
 * updates that Slider, tells the SliderValueListener and redraws. Drawing goes either through
 * onDraw or directly onto the surface via redraw, which locks the holder's canvas.
 */
package com.draratro.songpal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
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

import com.draratro.songpal.R;
import com.draratro.songpal.ResourceIds;
import com.draratro.songpal.util.Logger;

public class EqSliderPanelView extends SurfaceView implements SurfaceHolder.Callback
{
  /**
   * Column data from setSliderArray; each entry's label and offset feed one column, but only the
   * first entry's steps sets the row count shared by all columns.
   */
  SliderDataList sliderData;
  SliderValueListener valueListener;
  /**
   * One Slider per sliderData entry, same order and length, holding the drawn row (stepIndex, 0 at
   * the top) and the selection flag; null until setSliderArray, so anything that iterates it needs
   * that call first.
   */
  Slider[] sliders;
  Drawable backgroundDrawable;
  Rect backgroundBounds;
  Drawable knobDrawable;
  Drawable knobSelectedDrawable;
  int knobWidth = 30;
  float sliderWidth = 16;
  float topMargin = 16;
  /**
   * Starts as a dimension, then initialize adds the value text's font height so the tracks leave
   * room for their labels underneath.
   */
  float labelHeight = 16;
  private Drawable tickDrawable;
  private Drawable edgeTickDrawable;
  Drawable thumbDrawable;
  Drawable thumbDimDrawable;
  Drawable highlightDrawable;
  float thumbHeight = 16;
  float thumbWidth = 16;
  private int tickHeight = 6;
  float tickInset = 8;
  private int labelMarginLeft = 24;
  int highlightHeight = 4;
  /**
   * Set by DOWN and MOVE, cleared by UP; while set, drawThumbs dims every thumb that is not
   * selected.
   */
  boolean touching = false;
  boolean highlightVisible = false;

  /**
   * Both are recomputed by updateStepSize; stepSize is the pixel distance between adjacent rows,
   * and 0 whenever there is no data or no room.
   */
  int stepCount = 0;
  float stepSize = 0;
  private int labelBoxHeight = 32;
  private int labelBoxWidth = 32;
  private int countTextSize = 14;
  private int countTextColor = 0xffffffff;
  Drawable labelDrawable;
  private int valueTextSize = 10;
  private int valueTextColor = 0xffffffff;
  boolean showValueLabel = false;
  /**
   * Column and value of the last touch hit, where value counts from the bottom row (0 = lowest);
   * comparing against them separates a repeated hit from a change, and drawHighlight places the
   * bar from lastStepIndex.
   */
  int lastSliderIndex = 0;
  int lastStepIndex = 0;
  int pendingOffset = 0;

  private int eqHeight = 0;
  private int eqWidth = 0;
  private int offsetTopBase = 0;
  private int paddingLeft = 0;
  private int paddingTop = 0;
  private int paddingRight = 0;
  private int paddingBottom = 0;
  private int offsetTopExtra = 0;
  /**
   * Horizontal shift that centres the eqWidth-wide panel inside the view; set only by
   * updateStepSize.
   */
  private int offsetLeft = 0;
  Rect tempRect = new Rect ();

  int backgroundResId = 0;
  int optionalResId = 0;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  VelocityTracker velocityTracker = null;
  /**
   * Counts consecutive MOVE events with fast horizontal velocity; a slow move or an UP resets it.
   */
  int flingCount = 0;
  boolean hidden = false;
  /**
   * knobVisible gates thumbs, value box and highlight; sliderMode further suppresses the value box
   * and highlight; touchControl decides whether onTouchEvent does anything at all.
   */
  private boolean knobVisible = false;
  private boolean sliderMode = false;
  private boolean touchControl = false;

  public EqSliderPanelView (Context context)
  {
    super (context);
    initialize (context, null);
  }

  public EqSliderPanelView (Context context, AttributeSet attrs)
  {
    super (context, attrs);
    initialize (context, attrs);
  }

  public EqSliderPanelView (Context context, AttributeSet attrs, int defStyle)
  {
    super (context, attrs, defStyle);
    initialize (context, attrs);
  }

  /**
   * Centre y of a row, counted from the top (row 0 is the highest). Example: paddingTop 10,
   * topMargin 16, thumbHeight 16, offset top 0, stepSize 20, step 3 gives 10 + 16 + 8 + 0 + 60 =
   * 94.
   */
  private float getStepY (int step)
  {
    float y = getEqPaddingTop () + topMargin + thumbHeight / 2 + getEqOffsetTop () + (stepSize * step);
    return y;
  }

  /**
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
   */
  @Override
  public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
  {
    // The surface size has changed, so the row spacing and horizontal centring are recomputed
    // before painting.
    updateStepSize ();
    redraw (holder);
  }

  /**
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceCreated (SurfaceHolder holder)
  {
  }

  /**
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceDestroyed (SurfaceHolder holder)
  {
  }

  /**
   * Needs sliders to be set; used before a new hit is recorded and whenever a touch ends, so at
   * most one column is selected.
   */
  private void clearSelection ()
  {
    for (Slider slider : sliders)
    {
      slider.selected = false;
    }
  }

  /**
   * Draws the value box above the given column: the box is centred on the column's midline at the
   * panel's top offset and the text is centred inside the drawable's padding area. Example column
   * midline: eqWidth 300, paddings 20 and 20, four columns gives width 65, so column 1's midline
   * is 20 + 65 + 32.5 = 117.5 plus offsetLeft.
   */
  private void drawColumnLabel (Canvas canvas, String label, int column)
  {
    Paint p = new Paint (Paint.ANTI_ALIAS_FLAG);
    p.setTextSize (countTextSize);
    p.setColor (countTextColor);
    FontMetrics fm = p.getFontMetrics ();
    float columnWidth = (float)(getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderData.size ();
    float columnMidx = getEqPaddingLeft () + columnWidth * column + columnWidth / 2 + getEqOffsetLeft ();
    float top = 0 + getEqOffsetTop ();
    float textWidth = p.measureText (label);
    Paint fillpaint = new Paint (Paint.ANTI_ALIAS_FLAG);
    fillpaint.setTextSize (countTextSize);
    fillpaint.setColor (Color.rgb (0x7f, 0x7e, 0x7e));
    Paint strokepaint = new Paint (Paint.ANTI_ALIAS_FLAG);
    strokepaint.setTextSize (countTextSize);
    strokepaint.setColor (Color.rgb (0x4e, 0x4c, 0x4c));
    float left = columnMidx - labelBoxWidth / 2;
    float right = left + labelBoxWidth;
    float bottom = top + labelBoxHeight;
    float midx = (left + right) /2;
    Rect rect = new Rect ((int) left, (int) top, (int) right, (int) bottom);
    labelDrawable.setBounds (rect);
    labelDrawable.draw (canvas);
    Rect padding = new Rect ();
    labelDrawable.getPadding (padding);
    // Horizontal centre of the padded interior minus half the text width, so the text is centred
    // within the box's content area rather than its outer bounds.
    float labelLeft = left + padding.left + (labelBoxWidth - padding.left - padding.right) / 2f - textWidth / 2;
    float labelTop = top + padding.top + (labelBoxHeight - padding.top - padding.bottom) / 2f;
    int heightAdjust = getContext ().getResources ().getDimensionPixelSize (R.dimen.slider_column_label_height_adjust);
    // Subtracting (ascent + descent) / 2 moves the baseline so the glyphs are vertically centred
    // on labelTop; the dimension adjust then nudges it up.
    canvas.drawText (label, labelLeft, labelTop - (fm.ascent + fm.descent) / 2 - heightAdjust, p);
  }

  /**
   * Draws a scale label right-aligned so it ends at labelMarginLeft (shifted by offsetLeft) and
   * vertically centred on point.y; the x of point does not affect placement.
   */
  private void drawStepLabel (Canvas canvas, String label, Point point)
  {
    Paint p = new Paint (Paint.ANTI_ALIAS_FLAG);
    p.setTextSize (valueTextSize);
    p.setColor (valueTextColor);
    FontMetrics fm = p.getFontMetrics ();
    float columnWidth = (float)(getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderData.size ();
    float stepX = labelMarginLeft;
    float stepY = point.y;
    // Subtracting the measured width makes the text end at stepX, so "+6" and "-6" line up on
    // their right edge.
    float textLeft = stepX - p.measureText (label) + getEqOffsetLeft ();
    float textTop = stepY;
    canvas.drawText (label, textLeft, textTop - (fm.ascent + fm.descent) / 2, p);
 }

  /**
   * Draws nothing for a null label; otherwise centres the text on point.x and places the font's
   * top at point.y, so the text hangs just below the point.
   */
  private void drawCenteredLabel (Canvas canvas, String label, PointF point)
  {
    if (label != null)
    {
      Paint p = new Paint (Paint.ANTI_ALIAS_FLAG);
      p.setTextSize (valueTextSize);
      p.setColor (valueTextColor);
      FontMetrics fm = p.getFontMetrics ();
      float stepX = labelMarginLeft;
      float stepY = point.y;
      float textWidth = p.measureText (label);
      float textLeft = point.x - textWidth / 2;
      // fm.top is negative, so subtracting it pushes the baseline down by the font's full ascent.
      float textTop = stepY - fm.top;
      canvas.drawText (label, textLeft, textTop, p);
    }
  }

  /**
   * @param surfaceHolder
   */
  private void redraw (SurfaceHolder surfaceHolder)
  {
    // lockCanvas returns null while the surface is not ready, in which case nothing is drawn;
    // otherwise the frame is drawn and posted straight to the surface, outside the normal onDraw
    // pass.
    Canvas canvas = surfaceHolder.lockCanvas ();
    if (canvas != null)
    {
      drawContent (canvas);
      surfaceHolder.unlockCanvasAndPost (canvas);
    }
  }

  /**
   * Derives stepCount and stepSize from the first column and the panel's usable height, and
   * recentres the panel horizontally. With no data both become 0 and offsetLeft keeps its previous
   * value.
   */
  final void updateStepSize ()
  {
    if (sliderData == null)
    {
      stepCount = 0;
      stepSize = 0;
    }
    else if (sliderData.size () < 1)
    {
      stepCount = 0;
      stepSize = 0;
    }
    else
    {
      stepCount = sliderData.get (0).steps;
      // Usable track height: the panel height minus vertical padding, top margin, the label area
      // and one thumb height, so the top and bottom thumbs stay inside the track.
      stepSize = ((float)getEqHeight () - getEqPaddingTop () - getEqPaddingBottom () - topMargin - labelHeight - thumbHeight);
      if (stepSize != 0)
      {
        if (stepCount <= 1)
          stepSize = (float)getEqHeight () - getEqPaddingTop () - getEqPaddingBottom () - topMargin - labelHeight - thumbHeight;
        else
        {
          // Spreads the height over stepCount - 1 gaps so the first and last rows sit at the track
          // ends. Example: 400 - 10 - 0 - 16 - 40 - 16 = 318, and 13 steps gives 318 / 12 = 26.5
          // px per row.
          stepSize = ((float)getEqHeight () - getEqPaddingTop () - getEqPaddingBottom () - topMargin - labelHeight - thumbHeight) / (stepCount - 1);
          if (stepSize < 0)
            stepSize = 0;
        }
      }
      // Example: view width 360 and eqWidth 300 give an offset of 30, centring the panel;
      // getWidth() is 0 before layout, which is why surfaceChanged and setSliderArray recompute
      // this.
      offsetLeft = (getWidth () - getEqWidth ()) / 2;
    }
  }

  /**
   * @param canvas
   */
  private void drawContent (Canvas canvas)
  {
    // Paint order matters: background, then tracks, then ticks, then the value box and highlight,
    // with thumbs last so they sit on top.
    if (canvas != null)
    {
      // Clearing to transparent first keeps earlier frames from showing through a background
      // drawable that is not opaque.
      canvas.drawColor (0, PorterDuff.Mode.CLEAR);
      backgroundBounds = new Rect (0, 0, getWidth () - 1, getHeight () - 1);
      backgroundDrawable.setBounds (backgroundBounds);
      backgroundDrawable.draw (canvas);
      // Tracks and ticks depend on sliderData and sliders, so nothing beyond the background is
      // drawn until setSliderArray has supplied at least one column.
      if (sliderData != null && sliderData.size () > 0)
      {
        drawSliders (canvas);
        drawTicks (canvas);
        if (knobVisible)
        {
          if (! sliderMode)
          {
            drawValueLabel (canvas);
            drawHighlight (canvas);
          }
          drawThumbs (canvas);
        }
      }
    }
  }

  /**
   * @param canvas
   */
  private void drawSliders (Canvas canvas)
  {
    // Each track runs from the top margin down to the usable height minus the label area; a
    // selected track uses the selected drawable. With one column or more than three, each column
    // shows its own label; two columns show low/high and three show low/middle/high.
    float columnWidth = (float)(getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderData.size ();
    int sliderCount = sliderData.size ();
    for (int i = 0; i < sliderCount; i++)
    {
      float columnMidX = getEqPaddingLeft () + columnWidth * i + columnWidth / 2 + getEqOffsetLeft ();
      float top = getEqPaddingTop () + getEqOffsetTop ();
      float bottom = getEqHeight () - getEqPaddingTop () - getEqPaddingBottom ();
      Rect rect = new Rect ((int)(columnMidX - sliderWidth / 2), (int)(top + topMargin), (int)(columnMidX + sliderWidth / 2), (int)(top + topMargin + (bottom - topMargin - labelHeight)));
      if (sliders[i].selected)
      {
        knobSelectedDrawable.setBounds (rect);
        knobSelectedDrawable.draw (canvas);
      }
      else
      {
        knobDrawable.setBounds (rect);
        knobDrawable.draw (canvas);
      }
      // The label anchor is the bottom centre of the track, so drawCenteredLabel puts the text
      // just below it.
      PointF labelPoint = new PointF (rect.left + rect.width () / 2, rect.bottom);
      if (sliderCount <= 1 || sliderCount > 3)
      {
        drawCenteredLabel (canvas, sliderData.get (i).label, labelPoint);
      } else
      {
        String label = "";
        if (i == 0)
        {
          label = getResources ().getString (R.string.eq_slider_low_label);
          drawCenteredLabel (canvas, label, labelPoint);
        } else if (sliderCount == 2 && i == 1
            || sliderCount == 3 && i == 2)
        {
          label = getResources ().getString (R.string.eq_slider_high_label);
          drawCenteredLabel (canvas, label, labelPoint);
        } else if (sliderCount == 3 && i == 1)
        {
          label = getResources ().getString (R.string.eq_slider_middle_label);
          drawCenteredLabel (canvas, label, labelPoint);
        }
      }
    }
  }

  /**
   * @param canvas
   */
  private void drawHighlight (Canvas canvas)
  {
    // Drawn only while highlightVisible is set by touch handling.
    if (highlightVisible)
    {
      Rect rect = new Rect ();
      // lastStepIndex counts from the bottom, so it is turned back into a top-based row. Example:
      // 13 steps and lastStepIndex 8 give row 12 - 8 = 4.
      float max = getStepY (stepCount - 1 - lastStepIndex);
      rect = new Rect (0 + getEqPaddingLeft () + getEqOffsetLeft (), (int)(max - highlightHeight / 2f), getEqWidth () + getEqOffsetLeft () - getEqPaddingRight (), (int)(max + highlightHeight / 2f));
      highlightDrawable.setBounds (rect);
      highlightDrawable.draw (canvas);
    }
  }

  /**
   * Shows the signed value of the first selected column in its value box, centred on the middle
   * row. Example with 13 steps (zero = 6): stepIndex 2 gives 12 - 2 - 6 = +4, stepIndex 12 gives
   * -6. With 12 steps the range is +5 to -6. Nothing is drawn if no column is selected.
   */
  private void drawValueLabel (Canvas canvas)
  {
    if (showValueLabel)
    {
      String valueString = " ";
      int zero = stepCount / 2;
      int length = sliders.length;
      for (int i = 0; i < length; i++)
      {
        if (sliders[i].selected)
        {
          int step = stepCount - 1 - sliders[i].stepIndex - zero;
          if (step > 0)
          {
            valueString = "+";
            valueString += String.valueOf (step);
          }
          else if (step == 0)
          {
            valueString = String.valueOf (step);
          }
          else
          {
            valueString = "-";
            valueString += String.valueOf (Math.abs (step));
          }
          drawColumnLabel (canvas, valueString, i);
          break;
        }
      }
    }
  }

  /**
   * @param canvas
   */
  private void drawThumbs (Canvas canvas)
  {
    // While nothing is selected and no touch is active every thumb is drawn normally; otherwise
    // only the selected column's thumb is bright and the rest use the dim drawable.
    float columnWidth = (float)(getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderData.size ();
    boolean anySelected = false;
    for (Slider slider : sliders)
    {
      if (slider.selected)
      {
        anySelected = true;
        break;
      }
    }
    int length = sliders.length;
    for (int i = 0; i < length; i++)
    {
      int stepIndex = sliders[i].stepIndex;
      float columnMidX = getEqPaddingLeft () + columnWidth * i + columnWidth / 2 + getEqOffsetLeft ();
      float stepY = getStepY (stepIndex);
      Rect bounds = new Rect ((int)(columnMidX - thumbWidth / 2), (int)(stepY - thumbHeight / 2), (int)(columnMidX + thumbWidth / 2), (int)(stepY + thumbHeight / 2));
      if (sliders[i].selected)
      {
        thumbDrawable.setBounds (bounds);
        thumbDrawable.draw (canvas);
      }
      else if (anySelected == false && ! touching)
      {
        thumbDrawable.setBounds (bounds);
        thumbDrawable.draw (canvas);
      }
      else
      {
        thumbDimDrawable.setBounds (bounds);
        thumbDimDrawable.draw (canvas);
      }
    }
  }

  protected void drawTicks (Canvas canvas)
  {
    // Tick rows fill each gap between adjacent column midlines, inset by tickInset at both ends,
    // so n columns give n - 1 gaps and a single column gets no ticks or scale labels. The first
    // row, the last row and, for an odd step count, the middle row use the edge drawable.
    float columnWidth = (float)(getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderData.size ();
    int zero = stepCount / 2;
    // With an even count there is no centre row, so zero is set to an index no row can have and no
    // middle edge tick or "0" label is drawn.
    if (stepCount % 2 == 0)
      zero = -1;
    int length = sliderData.size () - 1;
    for (int i = 0; i < length; i++)
    {
      int columnStartX = (int)(getEqPaddingLeft () + columnWidth * i + columnWidth / 2 + tickInset + getEqOffsetLeft ());
      int columnEndX = (int)(getEqPaddingLeft () + columnWidth * (i + 1) + columnWidth / 2 - tickInset + getEqOffsetLeft ());
      for (int stepIndex = 0; stepIndex < stepCount; stepIndex++)
      {
        float stepY = getStepY (stepIndex);
        // Adding 0.5 before truncating rounds the tick's top and bottom to the nearest pixel.
        Rect rectTemp = new Rect (columnStartX, (int)(stepY - tickHeight / 2f + 0.5F), columnEndX, (int)(tickHeight / 2f + stepY + 0.5F));
        if (stepIndex == 0 || stepIndex == stepCount - 1 || zero == stepIndex)
        {
          edgeTickDrawable.setBounds (rectTemp);
          edgeTickDrawable.draw (canvas);
          // Scale labels are drawn only once, beside the first gap. Example with 13 steps: top row
          // "+6", middle row "0", bottom row "-6".
          if (i == 0)
          {
            String stepString;
            Point point = new Point ();
            point.x = (int)(columnStartX - tickInset - columnWidth / 2);
            point.y = (int)stepY;
            if (stepIndex == 0)
            {
              stepString = "+" + String.valueOf (stepCount - 1 - stepCount / 2);
              drawStepLabel (canvas, stepString, point);
            }
            else if (zero == stepIndex)
            {
              stepString = "0";
              drawStepLabel (canvas, stepString, point);
            }
            else if (stepIndex == stepCount - 1)
            {
              stepString = "-" + String.valueOf (stepCount / 2);
              drawStepLabel (canvas, stepString, point);
            }
          }
        }
        else
        {
          tickDrawable.setBounds (rectTemp);
          tickDrawable.draw (canvas);
        }
      }
    }
  }

  /**
   * Loads every drawable and dimension, lets XML attributes override the panel's size, padding and
   * offsets (falling back to the same resource defaults), and registers this view for surface
   * callbacks.
   */
  private void initialize (Context context, AttributeSet attrs)
  {
    setFocusable (true);
    setFocusableInTouchMode (true);
    // A SurfaceView skips onDraw by default; this enables it so the hidden state can be painted.
    setWillNotDraw (false);
    // Without a context only the unscaled static fling limits are available, so the scaled
    // per-display values are used whenever a context exists.
    if (context == null)
    {
      minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity ();
      maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity ();
    }
    else
    {
      ViewConfiguration configuration = ViewConfiguration.get (context);
      minFlingVelocity = configuration.getScaledMinimumFlingVelocity ();
      maxFlingVelocity = configuration.getScaledMaximumFlingVelocity ();
    }
    knobDrawable = getResources ().getDrawable (R.drawable.equalizer_slider_knob);
    knobSelectedDrawable = getResources ().getDrawable (R.drawable.equalizer_slider_knob_selected);
    tickDrawable = getResources ().getDrawable (R.drawable.equalizer_drag_tic);
    edgeTickDrawable = getResources ().getDrawable (R.drawable.equalizer_dragtic_edge);
    thumbDrawable = getResources ().getDrawable (R.drawable.equalizer_thumb);
    thumbDimDrawable = getResources ().getDrawable (R.drawable.equalizer_thumb_dim);
    highlightDrawable = getResources ().getDrawable (R.drawable.equalizer_highlight);
    knobWidth = getResources ().getDimensionPixelSize (R.dimen.slider_knob_width);
    sliderWidth = getResources ().getDimensionPixelSize (R.dimen.slider_width);
    topMargin = getResources ().getDimensionPixelSize (R.dimen.slider_top_margin);
    labelHeight = getResources ().getDimensionPixelSize (R.dimen.slider_label_height);
    thumbHeight = getResources ().getDimensionPixelSize (R.dimen.slider_thumb_height);
    thumbWidth = getResources ().getDimensionPixelSize (R.dimen.slider_thumb_width);
    tickHeight = getResources ().getDimensionPixelSize (R.dimen.slider_tick_height);
    tickInset = getResources ().getDimensionPixelSize (R.dimen.slider_tick_inset);
    highlightHeight = getResources ().getDimensionPixelSize (R.dimen.slider_highlight_height);
    labelMarginLeft = getResources ().getDimensionPixelSize (R.dimen.slider_tick_label_margin_left);
    labelBoxHeight = getResources ().getDimensionPixelSize (R.dimen.slider_label_box_height);
    labelBoxWidth = getResources ().getDimensionPixelSize (R.dimen.slider_label_box_width);
    countTextSize = getResources ().getDimensionPixelSize (R.dimen.slider_text_size);
    countTextColor = getResources ().getColor (R.color.text_normal);
    labelDrawable = getResources ().getDrawable (R.drawable.bg_equalizer_result);
    valueTextSize = getResources ().getDimensionPixelSize (R.dimen.eq_override_step_text_size);
    valueTextColor = getResources ().getColor (R.color.text_value);
    Paint p = new Paint (Paint.ANTI_ALIAS_FLAG);
    p.setTextSize (valueTextSize);
    p.setColor (valueTextColor);
    FontMetrics fm = p.getFontMetrics ();
    // Adds the value text's full font height (bottom - top) to the label area so the column labels
    // drawn below each track fit.
    labelHeight = (fm.bottom - fm.top) + labelHeight;

    eqHeight = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_height);
    eqWidth = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_width);
    paddingTop = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_top);
    // Bottom padding is always 0; no attribute sets it.
    paddingBottom = 0;
    paddingLeft = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_left);
    paddingRight = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_right);
    offsetTopBase = getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_offset_top_base);
    backgroundResId = R.drawable.equalizer_background_transparent;
    if (attrs != null)
    {
      TypedArray a = context.obtainStyledAttributes (attrs, ResourceIds.EqView);
      if (a != null)
      {
        eqHeight = a.getDimensionPixelSize (R.styleable.EqView_eqHeight, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_height));
        eqWidth = a.getDimensionPixelSize (R.styleable.EqView_eqWidth, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_width));
        offsetTopBase = a.getDimensionPixelSize (R.styleable.EqView_offsetTopBase, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_offset_top_base));
        paddingTop = a.getDimensionPixelSize (R.styleable.EqView_eqPaddingTop, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_top));
        paddingLeft = a.getDimensionPixelSize (R.styleable.EqView_eqPaddingLeft, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_left));
        paddingRight = a.getDimensionPixelSize (R.styleable.EqView_eqPaddingRight, getResources ().getDimensionPixelSize (R.dimen.eq_equalizer_slider_padding_right));
        backgroundResId = a.getResourceId (R.styleable.EqView_android_background, R.drawable.equalizer_background_transparent);
        optionalResId = a.getResourceId (R.styleable.EqView_optionalImage, 0);
        offsetTopExtra = a.getDimensionPixelSize (R.styleable.EqView_offsetTopExtra, 0);
        a.recycle ();
      }
    }
    backgroundDrawable = getResources ().getDrawable (backgroundResId);
    // Without this registration surfaceChanged never runs and the row spacing would not follow
    // size changes.
    getHolder ().addCallback (this);
  }

  /**
   * Only onDraw checks this flag; when set it paints a cleared canvas instead of the panel.
   */
  public void setHidden (boolean hidden)
  {
    this.hidden = hidden;
    invalidate ();
  }

  /**
   * @return eqHeight
   */
  public int getEqHeight ()
  {
    return eqHeight;
  }

  /**
   * @return offsetLeft
   */
  public int getEqOffsetLeft ()
  {
    return offsetLeft;
  }

  /**
   * @return offsetTop
   */
  public int getEqOffsetTop ()
  {
    // Vertical offset of the whole panel: the base offset plus the optional extra from XML.
    int offsetTop = offsetTopExtra + offsetTopBase;
    return offsetTop;
  }

  /**
   * @return paddingBottom
   */
  public int getEqPaddingBottom ()
  {
    return paddingBottom;
  }

  /**
   * @return paddingLeft
   */
  public int getEqPaddingLeft ()
  {
    return paddingLeft;
  }

  /**
   * @return paddingRight
   */
  public int getEqPaddingRight ()
  {
    return paddingRight;
  }

  /**
   * @return paddingTop
   */
  public int getEqPaddingTop ()
  {
    return paddingTop;
  }

  /**
   * @return eqWidth
   */
  public int getEqWidth ()
  {
    return eqWidth;
  }

  /**
   * @see android.view.View#onDraw(android.graphics.Canvas)
   */
  @Override
  protected void onDraw (Canvas canvas)
  {
    // When hidden, the canvas is cleared to transparent rather than drawn.
    if (! hidden)
    {
      drawContent (canvas);
    }
    else
    {
      canvas.drawColor (0, PorterDuff.Mode.CLEAR);
    }
  }

  /**
   * @see android.view.View#onLayout(boolean, int, int, int, int)
   */
  @Override
  protected void onLayout (boolean changed, int left, int top, int right, int bottom)
  {
    // Repaints the surface after layout so the content follows the new position and size.
    super.onLayout (changed, left, top, right, bottom);
    redraw (getHolder ());
  }

  /**
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent (MotionEvent event)
  {
    // Touch is ignored when touch control is off, but the method still returns true, consuming
    // every event.
    if (touchControl)
    {
      switch (event.getAction ())
      {
        case MotionEvent.ACTION_DOWN:
          touching = true;
          if (velocityTracker == null)
          {
            velocityTracker = VelocityTracker.obtain ();
          }
          velocityTracker.addMovement (event);
          break;

        case MotionEvent.ACTION_UP:
          touching = false;
          if (velocityTracker != null)
          {
            velocityTracker.recycle ();
            velocityTracker = null;
            flingCount = 0;
          }
          break;

        case MotionEvent.ACTION_MOVE:
          touching = true;
          if (velocityTracker == null)
          {
            velocityTracker = VelocityTracker.obtain ();
          }
          velocityTracker.addMovement (event);
          VelocityTracker tracker = velocityTracker;
          // Velocity is in pixels per 500 ms, capped at the maximum fling velocity; above 50
          // counts as a fast horizontal move, and more than two in a row hides the highlight.
          tracker.computeCurrentVelocity (500, maxFlingVelocity);
          float xVelocity = tracker.getXVelocity ();
          if (Math.abs (xVelocity) > 50)
          {
            flingCount++;
            if (flingCount > 2)
              highlightVisible = false;
          }
          else
          {
            flingCount = 0;
            highlightVisible = true;
          }
          break;
      }
      // Whatever the velocity test decided, this test then sets the highlight from whether the
      // point lies between the panel's offset corner and (eqWidth, eqHeight).
      Rect area = new Rect (getEqOffsetLeft (), getEqOffsetTop (), getEqWidth (), getEqHeight ());
      if (! area.contains ((int)event.getX (), (int)event.getY ()))
      {
        highlightVisible = false;
      }
      else
      {
        highlightVisible = true;
      }
      // If sliderData is unset, size() throws a NullPointerException; it is logged and the event
      // falls through to the clean-up switch below.
      try
      {
        int sliderCount = sliderData.size ();
        int columnWidth = (getEqWidth () - getEqPaddingLeft () - getEqPaddingRight ()) / sliderCount;
        for (int i = 0; i < sliderCount; i++)
        {
          float columnMidLeftX = (float)getEqPaddingLeft () + columnWidth * i + columnWidth / 2f + getEqOffsetLeft ();
          // The hit box is the knob width plus 20 px on each side, and extends 20 px above the
          // track top and 20 px below the usable height. Example: midline 117.5 and knobWidth 30
          // accept x from 82.5 up to 152.5.
          float sliderLeft = columnMidLeftX - knobWidth / 2f - 20f;
          float sliderRight = columnMidLeftX + knobWidth / 2f + 20f;
          float sliderTop = (getEqPaddingTop () + topMargin) + getEqOffsetTop ();
          float sliderBottom = (getEqHeight () - getEqPaddingBottom () - topMargin) + 20 + getEqOffsetTop ();
          float eventLeft = event.getX ();
          float eventTop = event.getY ();
          if (event.getX () >= sliderLeft && event.getX () < sliderRight && event.getY () >= sliderTop - 20 && event.getY () < sliderBottom)
          {
            switch (event.getAction ())
            {
              case MotionEvent.ACTION_DOWN:
              case MotionEvent.ACTION_MOVE:
                if (flingCount >= 2)
                  highlightVisible = false;
                else
                  highlightVisible = true;
                clearSelection ();
                showValueLabel = true;
                int bottom = getEqHeight ();
                float eventMouseY = event.getY ();
                int overrideValue = 0;
                int index = -1;
                if (stepCount > 0)
                {
                  // Find the step band that contains the touch point; the first and last bands are open-ended
                  for (index = 0; index < stepCount; index++)
                  {
                    // Row band for index covers (sliderTop + (index - 1) * stepSize, sliderTop +
                    // index * stepSize]. Example: sliderTop 26, stepSize 26.5, y = 80 falls in the
                    // band for index 3 (79 to 105.5), so with 13 steps the value is 12 - 3 = 9.
                    float bottomEdge = sliderTop + index * stepSize;
                    float top = bottomEdge - stepSize;
                    if (index == stepCount - 1)
                    {
                      // The last band reaches 20 px past the view's bottom and the first starts at
                      // -20, so touches beyond either end snap to the end rows.
                      bottomEdge = this.getBottom () + 20;
                    }
                    if (index == 0)
                    {
                      top = -20;
                    }
                    if (top < eventMouseY && bottomEdge >= eventMouseY)
                    {
                      overrideValue = (stepCount - 1) - index;
                      sliders[i].selected = true;
                      sliders[i].stepIndex = index;
                      break;
                    }
                  }
                  // The loop ending without a match leaves index equal to stepCount; that is
                  // treated as a miss, and the event is declined after hiding the value box.
                  if (index >= stepCount)
                  {
                    index = -1;
                  }
                  if (index < 0)
                  {
                    showValueLabel = false;
                    return false;
                  }
                  if (overrideValue < 0)
                    overrideValue = 0;
                  else if (overrideValue >= stepCount)
                    overrideValue = stepCount - 1;
                  // A hit on the same column and value counts as a repeat and is reported through
                  // onValueSelected only on DOWN; any other hit is reported through
                  // onValueChanged.
                  if (lastStepIndex == overrideValue && lastSliderIndex == i)
                  {
                    if (valueListener != null && event.getAction () == MotionEvent.ACTION_DOWN)
                      valueListener.onValueSelected (i, overrideValue);
                  }
                  else if (valueListener != null)
                  {
                    valueListener.onValueChanged (i, overrideValue);
                  }

                  int oldStepIndex = lastStepIndex;
                  int oldSliderIndex = lastSliderIndex;
                  lastStepIndex = overrideValue;
                  lastSliderIndex = i;
                  redraw (getHolder ());
                  // Returning here skips the clean-up switch below, so the selection and value box
                  // set above stay visible.
                  return true;
                }
                break;

              // Lifting inside a hit box ends the interaction: value box, highlight and selection
              // are cleared.
              case MotionEvent.ACTION_UP:
                showValueLabel = false;
                highlightVisible = false;
                clearSelection ();
                redraw (getHolder ());
                break;
            }
          }
        }
      }
      catch (NullPointerException e)
      {
        Logger.logException (e);
      }
      // Reached when no row was hit. UP always resets the interaction; any other action drops an
      // active value box and selection, and either way the panel is repainted.
      switch (event.getAction ())
      {
        case MotionEvent.ACTION_UP:
          highlightVisible = false;
          showValueLabel = false;
          clearSelection ();
          redraw (getHolder ());
          break;
        default:
          if (showValueLabel)
          {
            showValueLabel = false;
            clearSelection ();
            switch (event.getAction ())
            {
              case MotionEvent.ACTION_UP:
                highlightVisible = false;
                break;
            }
            redraw (getHolder ());
          }
          else
          {
            redraw (getHolder ());
          }
          break;
      }
    }
    return true;
  }

  /**
   * @param knobVisible
   */
  public void setKnobVisibility (boolean knobVisible)
  {
    // Takes effect on the next draw; this setter does not repaint.
    this.knobVisible = knobVisible;
  }

  /**
   * @param listener
   */
  public void setOnValueChangeListener (SliderValueListener listener)
  {
    this.valueListener = listener;
  }

  /**
   * @param sliders
   */
  public void setSliderArray (SliderDataList sliders)
  {
    // Replaces all column state and repaints. Each column starts unselected, with its stored
    // offset (counted from the bottom) turned into a top-based row. Example: 13 steps and offset 9
    // give stepIndex 12 - 9 = 3, the row the touch code also maps to value 9.
    sliderData = sliders;
    this.sliders = new Slider[sliders.size ()];
    for (int i = 0; i < sliders.size (); i++)
    {
      Slider slider = new Slider (this);
      slider.stepIndex = sliders.get (i).steps - 1 - sliders.get (i).offset;
      if (i == 0)
      {
        slider.selected = false;
      }
      else
      {
        slider.selected = false;
      }
      this.sliders[i] = slider;
    }
    updateStepSize ();
    redraw (getHolder ());
  }

  /**
   * @param value the sliderMode to set
   */
  public void setSliderMode (boolean value)
  {
    // When set, drawContent still draws thumbs but skips the value box and highlight; takes effect
    // on the next draw.
    sliderMode = value;
  }

  /**
   * @param value whether touch input is handled
   */
  public void setTouchControl (boolean value)
  {
    // When false, onTouchEvent consumes events without changing any state.
    touchControl = value;
  }
}
