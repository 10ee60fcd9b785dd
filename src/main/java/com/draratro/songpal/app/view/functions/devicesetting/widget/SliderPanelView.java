/*
 * Draws a row of vertical sliders on a transparent SurfaceView and lets the user drag a knob on
 * each one to a discrete step. setSliderArray supplies the sliders and builds the parallel
 * positions array, which holds each knob's step index (0 at the top) and a selected flag;
 * updateStepSize derives the pixel pitch between steps from the view height. onTouchEvent finds
 * the slider column under the finger, maps the y coordinate to a step, reports it through
 * onValueChangeListener and redraws. Every redraw goes through drawFrame and drawContent, which
 * paint bars, ticks, scale text, the value bubble, the track and the knobs in that order.
 * setKnobVisibility and setSliderMode only change flags, so they show up on the next frame.
 */
package com.draratro.songpal.app.view.functions.devicesetting.widget;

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

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

import java.util.ArrayList;

/**
 * All drawing happens on the surface's own canvas via drawFrame, never in onDraw. Frames are
 * produced on surface changes, in setSliderArray and on touch events.
 */
public class SliderPanelView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Width of the touch column around each slider centre; onTouchEvent widens it by another 20 px
     * on each side.
     */
    int sliderWidth;
    float barWidth;
    float topMargin;
    float bottomMargin;
    float knobHeight;
    float knobWidth;
    private int tickHeight;
    /**
     * Horizontal gap left between each tick segment's ends and the two slider centres it joins.
     */
    float tickInset;
    Drawable normalKnob;
    Drawable activeKnob;
    private Drawable tickDrawable;
    private Drawable tickEndDrawable;
    /**
     * X coordinate where the right-aligned scale numbers end, whatever point drawRightText is
     * given.
     */
    private int labelRightX;

    int trackHeight;
    Drawable trackDrawable;
    Drawable highlightDrawable;
    Drawable dimDrawable;
    /**
     * True from ACTION_DOWN until ACTION_UP; while it is set, drawKnobs dims every knob that is
     * not selected.
     */
    boolean touching;
    /**
     * Set by the velocity logic in onTouchEvent and cleared on release; drawTrack draws nothing
     * while it is false.
     */
    boolean trackVisible;
    /**
     * One entry per slider, in the same order as sliders; null until setSliderArray, so drawing
     * and hit testing need that call first.
     */
    PosInfo[] positions;
    Drawable labelBackground;

    private SliderArrayList sliders;
    onValueChangeListener valueChangeListener;


    boolean dragging;

    /**
     * Taken from the first slider's stepCount and applied to every slider when drawing and hit
     * testing.
     */
    int valueRange;
    /**
     * Slider index and value from the last touch that hit a step; onTouchEvent compares against
     * them to choose onValueChanged or onValueConfirmed.
     */
    int activeSlider;
    int activeValue;
    int unusedValue = 0;

    /**
     * Pixel distance between the centres of adjacent steps, recomputed by updateStepSize whenever
     * the height or slider list changes.
     */
    float stepSize;

    private int labelHeight;
    private int labelWidth;
    private int labelTextSize;
    private int labelTextColor;

    private int textSize;
    private int textColor;

    private int minFlingVelocity;
    private int maxFlingVelocity;
    VelocityTracker velocityTracker;
    /**
     * Count of consecutive ACTION_MOVE events with fast horizontal velocity; the track hides once
     * it passes 2.
     */
    int flingCount;

    /**
     * False by default, so knobs, track and value bubble stay hidden until
     * setKnobVisibility(true).
     */
    private boolean knobVisible;
    /**
     * When true, drawContent skips the value bubble and the track and draws only bars, ticks and
     * knobs.
     */
    private boolean sliderMode;

    private boolean touchEnabled;

    // コンストラクタ
    public SliderPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These pixel sizes are fallbacks; init overwrites every one of them with a resource
        // dimension.
        sliderWidth = 30;
        barWidth = 16;
        topMargin = 16;
        bottomMargin = 16;
        knobHeight = 16;
        knobWidth = 16;
        tickHeight = 6;
        tickInset = 8;
        labelRightX = 24;
        trackHeight = 4;

        valueRange = 0;
        stepSize = 0;

        touching = false;
        trackVisible = false;

        labelHeight = 32;
        labelWidth = 32;
        labelTextSize = 14;
        labelTextColor = Color.WHITE;

        textSize = 10;
        textColor = Color.WHITE;

        dragging = false;

        activeSlider = 0;
        activeValue = 0;
        unusedValue = 0;
        velocityTracker = null;
        flingCount = 0;

        knobVisible = false;
        sliderMode = false;
        touchEnabled = true;

        init(context, attrs);
    }

    /**
     * Does nothing until positions is set by setSliderArray.
     */
    private void clearSelection() {
        if (positions == null) {
            return;
        }
        // Only the selected flags are reset; each stepIndex stays, so knobs remain where they were
        // last placed.
        for (PosInfo pos: positions) {
            pos.selected = false;
        }
    }

    // トラックの描画
    private void drawTrack(Canvas canvas) {
        float y;

        if (trackVisible) {
            // activeValue counts up from the bottom, so it is turned back into a step index from
            // the top. With valueRange 11 and activeValue 7 the track sits at valueToY(3).
            y = valueToY((valueRange - 1) - activeValue);

            // The track spans the full padded width at the active step, so it crosses every slider
            // at the same height.
            Rect trackRect = new Rect(
                    getPaddingLeft(),
                    (int) (y - (trackHeight / 2f)),
                    getWidth() - getPaddingRight(),
                    (int) (y + (trackHeight / 2f))
            );

            trackDrawable.setBounds(trackRect);
            trackDrawable.draw(canvas);
        }
    }

    /**
     * Step 0 is centred half a knob below the top margin, and each later step is stepSize lower.
     * With paddingTop 0, topMargin 16, knobHeight 16 and stepSize 20, step 2 maps to 16 + 8 + 40 =
     * 64.
     */
    private float valueToY(int value) {
        return getPaddingTop() + topMargin + (knobHeight / 2f) + stepSize * value;
    }

    private void drawSliders(Canvas canvas) {
       float spacing;
       float p;
       Rect rect;

       // Each slider gets an equal column and sits at its centre. A width of 300 with no padding
       // and 3 sliders gives spacing 100 and centres at 50, 150 and 250.
       spacing =
               (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sliders.size();

       for (int i = 0; i < sliders.size(); i++) {
           p = getPaddingLeft() + i * spacing + spacing / 2;

           // The bar runs from the top margin down to getHeight() - paddingBottom - bottomMargin;
           // the nested terms reduce to that.
           rect = new Rect(
                   (int) (p - (barWidth / 2f)),
                   (int) (getPaddingTop() + topMargin),
                   (int) (p + barWidth / 2f),
                   (int) (getPaddingTop() +
                           topMargin +
                           (getHeight() - getPaddingTop() - getPaddingBottom() -
                           topMargin - bottomMargin)
                   )
           );

           if (positions[i].selected) {
               activeKnob.setBounds(rect);
               activeKnob.draw(canvas);
           }
           else {
               normalKnob.setBounds(rect);
               normalKnob.draw(canvas);
           }

           // The label hangs below the bar's bottom edge, in the extra bottom margin that init
           // reserved for one line of text.
           drawCenteredText(canvas, sliders.get(i).label,
                   new PointF(rect.left + rect.width() / 2, rect.bottom));

       }
    }

    private void drawKnobs(Canvas canvas) {
        float spacing;
        float p;
        float y;
        Rect rect;
        boolean dSelected;
        int stepIx;

        spacing = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sliders.size();

        // Records whether any slider is currently selected, which decides how the unselected knobs
        // are drawn.
        dSelected = false;
        for (PosInfo pos: positions) {
            if (pos.selected) {
                dSelected = true;
                break;
            }
        }

        for (int i = 0; i < positions.length; i++) {
            stepIx = positions[i].stepIndex;

            p = getPaddingLeft() + i * spacing + spacing / 2;
            y = valueToY(stepIx);

            rect = new Rect(
                (int) (p - knobWidth / 2), (int) (y - knobHeight / 2),
                (int) (p + knobWidth / 2), (int) (y + knobHeight / 2));

            // A selected knob is always highlighted. With nothing selected and no finger down, all
            // knobs are highlighted. Otherwise the knob is dimmed, so only the knob being dragged
            // stands out.
            if (positions[i].selected) {
                highlightDrawable.setBounds(rect);
                highlightDrawable.draw(canvas);
            }
            else if (!dSelected && !touching){
                highlightDrawable.setBounds(rect);
                highlightDrawable.draw(canvas);
            }
            else {
                dimDrawable.setBounds(rect);
                dimDrawable.draw(canvas);
            }


        }

    }

    private void drawValueLabel(Canvas canvas) {
        int relativeValue;
        int offset;
        String text;

        // The bubble shows only while dragging, and only for the first selected slider found.
        if (dragging) {
            // The displayed number is centred on valueRange / 2. With valueRange 11 and stepIndex
            // 2 the value is 8 and the text is "+3"; with valueRange 10 the bubble ranges from -5
            // to +4.
            offset = valueRange / 2;
            for (int i = 0; i < positions.length; i++) {
                if (positions[i].selected) {
                    relativeValue = (valueRange - 1) - positions[i].stepIndex - offset;
                    if (relativeValue == 0) {
                        text = String.valueOf(relativeValue);
                    }
                    else if (relativeValue > 0) {
                        text = "+" + String.valueOf(relativeValue);
                    }
                    else{
                        text = "-" + String.valueOf(Math.abs(relativeValue));
                    }
                    drawLabel(canvas, text, i);
                    break;
                }
            }
        }
    }

    /**
     * Needs a valid height: while the view is still unmeasured the span below is negative, and a
     * negative result is clamped to 0 when there is more than one step.
     */
    private void updateStepSize() {
        if(sliders == null) {
            valueRange = 0;
            stepSize = 0;
            return;
        }

        if (sliders.size() < 1) {
            valueRange = 0;
            stepSize = 0;
            return;
        }

        // Only the first slider's step count is used, so all sliders are laid out as if they
        // shared it.
        valueRange = sliders.get(0).stepCount;

        // The knob height is removed so the first and last knob centres stay inside the margins.
        // Height 300, no padding, topMargin 16, bottomMargin 40 and knobHeight 16 leave 228; with
        // valueRange 13 this gives 228 / 12 = 19.
        stepSize =
                getHeight() - getPaddingTop() - getPaddingBottom() -
                        topMargin - bottomMargin -
                        knobHeight;

        // With valueRange 1 or less there are no gaps to divide by, so the undivided span is kept
        // and is not clamped.
        if (stepSize != 0) {
            if (valueRange > 1) {
                stepSize /= (valueRange - 1);
                if (stepSize < 0) {
                    stepSize = 0;
                }
            }
        }
    }

    private void drawFrame(SurfaceHolder surfaceHolder) {
        Canvas canvas;

        // lockCanvas returns null while the surface is not ready; in that case no frame is drawn
        // and nothing needs to be posted.
        canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {

            drawContent(canvas);

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private void drawCenteredText(Canvas canvas, String text, PointF center) {

        if (text ==  null) {
            return;
        }

        Paint textPaint;
        Paint.FontMetrics fontMetrics;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        fontMetrics = textPaint.getFontMetrics();

        float x = center.x;
        float y = center.y;

        // Subtracting fontMetrics.top, which is negative, puts the top of the glyphs at center.y,
        // so the text hangs just below the given point.
        canvas.drawText(text, x - (textPaint.measureText(text)) / 2f, y - fontMetrics.top, textPaint);
    }

    private void drawRightText(Canvas canvas, String text, Point point) {
            Paint textPaint;
            Paint.FontMetrics fontMetrics;

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            fontMetrics = textPaint.getFontMetrics();

            int width = getWidth();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();

            // The text is right-aligned to labelRightX; point.x plays no part in it.
            float x =
                    labelRightX - textPaint.measureText(text);
            float y = point.y;

            // Shifting by half of ascent plus descent centres the glyphs vertically on point.y.
            canvas.drawText(text, x, (y -
                    (fontMetrics.ascent + fontMetrics.descent) / 2f), textPaint);

    }

    private void drawLabel(Canvas canvas, String text, int index) {
        Paint textPaint;
        Paint paint;
        Paint.FontMetrics fontMetrics;
        float spacing =
                (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sliders.size();
        float p = getPaddingLeft() + index * spacing + spacing / 2;
        float x;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(labelTextColor);
        fontMetrics = textPaint.getFontMetrics();
        x = textPaint.measureText(text);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(labelTextSize);
        paint.setColor(Color.rgb(0x7f, 0x7e, 0x7e));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(labelTextSize);
        paint.setColor(Color.rgb(0x4e, 0x4c, 0x4c));

        // The bubble sits at the very top of the view, centred over the slider column given by
        // index.
        Rect rect = new Rect(
                (int) (p - labelWidth / 2),
                0,
                (int) (p - labelWidth / 2 + labelWidth),
                (int) (0 + labelHeight)
        );

        labelBackground.setBounds(rect);
        labelBackground.draw(canvas);

        Rect paddings = new Rect();
        // The drawable's padding defines the inner area that the text is centred in.
        labelBackground.getPadding(paddings);

        // Horizontal start is the centre of the inner area minus half the measured text width.
        float dX = p - labelWidth / 2 + paddings.left +
                (labelWidth - paddings.left - paddings.right) / 2f - x / 2;
        // Baseline chosen so the middle of the glyphs lands on the middle of the inner area; the
        // dimension subtracted next lifts it further.
        float dY =
                0 + paddings.top + (labelHeight - paddings.top - paddings.bottom) / 2f -
                        (fontMetrics.ascent + fontMetrics.descent) / 2f;

        dY -= getContext().getResources().getDimensionPixelSize(R.dimen.e);
        canvas.drawText(text, dX, dY, textPaint);

    }

    private void init(Context context, AttributeSet attrs) {
        Paint textPaint;
        Paint.FontMetrics fontMetrics;

        setFocusable(true);
        setFocusableInTouchMode(true);

        setWillNotDraw(false);
        // minFlingVelocity is read here, but only maxFlingVelocity caps the velocity computed in
        // onTouchEvent.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        normalKnob = ContextCompat.getDrawable(getContext(), R.drawable.K2);
        activeKnob = ContextCompat.getDrawable(getContext(), R.drawable.L2);
        tickDrawable = ContextCompat.getDrawable(getContext(), R.drawable.J2);
        tickEndDrawable = ContextCompat.getDrawable(getContext(), R.drawable.I2);
        highlightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.M2);
        dimDrawable = ContextCompat.getDrawable(getContext(), R.drawable.N2);
        trackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.H2);

        sliderWidth = getResources().getDimensionPixelSize(R.dimen.t);
        barWidth = getResources().getDimensionPixelSize(R.dimen.q);
        topMargin = getResources().getDimensionPixelSize(R.dimen.p);
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.o);
        knobHeight = getResources().getDimensionPixelSize(R.dimen.l);
        knobWidth = getResources().getDimensionPixelSize(R.dimen.n);
        tickHeight = getResources().getDimensionPixelSize(R.dimen.r);
        tickInset = getResources().getDimensionPixelSize(R.dimen.m);
        trackHeight = getResources().getDimensionPixelSize(R.dimen.k);
        labelRightX = getResources().getDimensionPixelSize(R.dimen.s);

        labelHeight = getResources().getDimensionPixelSize(R.dimen.b);
        labelWidth = getResources().getDimensionPixelSize(R.dimen.c);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.d);
        labelTextColor = ContextCompat.getColor(getContext(),R.color.a);

        labelBackground = ContextCompat.getDrawable(getContext(), R.drawable.O2);

        textSize = getResources().getDimensionPixelSize(R.dimen.a);
        textColor = ContextCompat.getColor(getContext(),R.color.b);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        fontMetrics = textPaint.getFontMetrics();

        // Reserves one full line of label text (bottom minus top metric) under the bars; bar
        // length, step pitch and label placement all follow from this enlarged margin.
        bottomMargin += fontMetrics.bottom - fontMetrics.top;

        // SurfaceViewが透過するように設定
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places the surface above the window, so the cleared transparent pixels show what lies
        // beneath the view.
        setZOrderOnTop(true);

        // コールバックの登録
        getHolder().addCallback(this);
    }

    private void drawContent(Canvas canvas) {
        if (canvas != null) {
            // Each frame starts by clearing to fully transparent, because the surface keeps
            // nothing from the previous frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (sliders == null) {
                return;
            }

            // With no sliders the frame stays cleared and empty.
            if (sliders.size() <= 0) {
                return;
            }

            // Later layers cover earlier ones, so knobs are drawn last over the ticks and the
            // track.
            drawSliders(canvas);

            drawTicks(canvas);

            if (knobVisible) {
                if (!sliderMode) {
                    drawValueLabel(canvas);
                    drawTrack(canvas);
                }

                drawKnobs(canvas);
            }
        }
    }

    protected void drawTicks(Canvas canvas) {
        float spacing;
        float xStart;
        float xEnd;
        float y;
        Rect rect;

        spacing =
                (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) sliders.size();

        // uInd marks the middle step, which gets the end-style tick and the "0" label. An even
        // valueRange has no middle step, so it is set to -1, which no step index matches.
        int uInd = valueRange / 2;

        if ((valueRange % 2) == 0) {
            uInd = -1;
        }

        // Ticks fill the gaps between neighbouring sliders, so a single slider gets no ticks and
        // no scale numbers.
        for ( int i = 0; i < sliders.size() - 1; i++) {
            xStart = (int) (getPaddingLeft() + i * spacing + spacing / 2 + tickInset);
            xEnd = (int) (getPaddingLeft() + (i + 1) * spacing + spacing / 2 - tickInset);

            for (int j = 0; j < valueRange; j++) {
                y = valueToY(j);
                rect = new Rect(
                        (int) (xStart),
                        (int) (y - (tickHeight / 2f) + 0.5f),
                        (int) (xEnd),
                        (int) (y + (tickHeight / 2f) + 0.5f)
                );
                // The top step, the bottom step and the middle step use the end-style tick; all
                // other steps use the plain tick.
                if (j == 0 || j == (valueRange - 1)) {
                    tickEndDrawable.setBounds(rect);
                    tickEndDrawable.draw(canvas);
                }
                else{
                    if (uInd == j) {
                        tickEndDrawable.setBounds(rect);
                        tickEndDrawable.draw(canvas);
                    } else {
                        tickDrawable.setBounds(rect);
                        tickDrawable.draw(canvas);
                    }
                }
                // Scale numbers are written once, on the rows of the first gap. With valueRange 11
                // they read +5 at the top, 0 in the middle and -5 at the bottom; with 10 they read
                // +4 and -5, with no zero.
                if (i == 0) {
                    Point point = new Point();

                    point.x = (int) (xStart - tickInset - spacing / 2);
                    point.y = (int) y;

                    if (j == 0) {
                        drawRightText(canvas, "+" + String.valueOf(valueRange - 1 - valueRange / 2), point);
                    }
                    else if (uInd == j) {
                        drawRightText(canvas, "0", point);
                    }
                    else if (j == (valueRange - 1)) {
                        drawRightText(canvas, "-" + String.valueOf(valueRange / 2), point);
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn here; surfaceChanged, which follows creation, produces the first frame.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // stepSize depends on the surface height, so it is recomputed before the redraw.
        updateStepSize();

        drawFrame(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch control is off, events are consumed but ignored, so nothing underneath
        // receives them.
        if(!touchEnabled) {
            return true;
        }

        // The raw action is compared, so pointer down and up events from extra fingers match none
        // of these cases.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                // Velocity is measured in pixels per 500 ms and capped at the system maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
                // 横方向に速く動かし続けている間はトラックを表示しない
                float xVelocity = velocityTracker.getXVelocity();
                // A slow move resets the counter and shows the track at once. Fast horizontal
                // moves hide it only from the third in a row, so a single jittery sample does not
                // make it flicker.
                if (Math.abs(xVelocity) > 50f) {
                    flingCount++;
                    if (flingCount > 2) {
                        trackVisible = false;
                    }
                } else {
                    flingCount = 0;
                    trackVisible = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;

                // The tracker is released at the end of each gesture; the next ACTION_DOWN obtains
                // a new one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    flingCount = 0;
                }
                break;
        }
        // If sliders or positions is still null before setSliderArray, the NullPointerException
        // abandons hit testing and control continues to the redraw below.
        try {
            // Integer column spacing is used here while drawing uses floats, and Math.max keeps an
            // empty list from dividing by zero.
            int spacing =
                    (getWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, sliders.size());

            for (int i = 0; i < sliders.size(); i++) {
                float xBase = getPaddingLeft() + spacing * i + spacing / 2f;
                float xStart = xBase - sliderWidth / 2f;
                float xEnd = xBase + sliderWidth / 2f;
                float yStart = getPaddingTop() + topMargin;
                float yEnd = getHeight() - getPaddingBottom() - topMargin;

                float x = event.getX();
                float y = event.getY();

                // スライダー周辺 20px までをタッチ範囲とする
                if (event.getX() >= xStart - 20 &&
                        event.getX() < xEnd + 20 &&
                        event.getY() >= (yStart - 20) &&
                        event.getY() < (yEnd + 20)) {
                    // On down or move inside a column, the previous selection is cleared first, so
                    // at most one slider is selected.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if (flingCount > 2) {
                                trackVisible = false;
                            }
                            else{
                                trackVisible = true;
                            }

                            clearSelection();

                            dragging = true;

                            int i2 = getHeight();

                            float y2 = event.getY();

                            // With valueRange 0 no step exists; control breaks out to the general
                            // handling after the loop.
                            if (valueRange > 0) {
                                // タッチ位置に対応するステップを求める
                                int value = -1;
                                // Step j takes touches within half a step of its centre,
                                // valueToY(j). The first band extends up to -20 and the last down
                                // to the bottom plus 20. With yStart 16, knobHeight 16 and
                                // stepSize 20, y = 50 selects step 1.
                                for (int j = 0; j < valueRange; j++) {
                                    float yU = valueToY(j) + stepSize / 2f;
                                    float yL = yU - stepSize;

                                    if (j == valueRange - 1) {
                                        yU = getBottom() + 20;
                                    }

                                    if (j == 0) {
                                        yL = -20;
                                    }

                                    // Bands are half-open, from just below yL down to and
                                    // including yU. The step index is turned into a value counting
                                    // up from the bottom, so step 0 yields valueRange - 1.
                                    if (yL < y2 && yU >= y2) {
                                        value = (valueRange - 1) - j;
                                        positions[i].stepIndex = j;
                                        positions[i].selected = true;

                                        break;
                                    }
                                }

                                // A touch outside every band ends the drag and returns without a
                                // redraw.
                                if (value < 0) {
                                    dragging = false;
                                    return false;
                                } else {
                                    if (value < 0) {
                                        value = 0;
                                    } else if (value >= valueRange) {
                                        value = valueRange - 1;
                                    }
                                }

                                // Moving to a new value or another slider reports onValueChanged.
                                // A down touch on the same slider and value as last reported
                                // reports onValueConfirmed. With slider 0 last at 5, pressing on 5
                                // confirms, while moving to 6 reports a change.
                                if (activeValue != value || activeSlider != i) {
                                    if (valueChangeListener != null) {
                                        valueChangeListener.onValueChanged(i, value);
                                    }
                                } else {
                                    if (valueChangeListener != null) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            valueChangeListener.onValueConfirmed(i, value);
                                        }
                                    }
                                }

                                activeValue = value;
                                activeSlider = i;

                                // The method redraws and returns here, so the trailing redraw
                                // after the loop is skipped.
                                drawFrame(getHolder());

                                return true;
                            }
                            break;
                        // A release inside a column resets the drag here; the code after the loop
                        // resets and redraws once more.
                        case MotionEvent.ACTION_UP:
                            dragging = false;
                            trackVisible = false;
                            clearSelection();

                            drawFrame(getHolder());
                            break;
                    }
                }
            }
        }
        catch (NullPointerException e) {

        }

        // A release anywhere ends the drag. A move that leaves every column drops the selection,
        // and each path ends with a redraw.
        if (event.getAction() == MotionEvent.ACTION_UP) {
                trackVisible = false;
                dragging = false;
                clearSelection();

                drawFrame(getHolder());
        }
        else{
            if (dragging) {
                dragging = false;
                clearSelection();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trackVisible = false;
                }

                drawFrame(getHolder());
            }
            else{
                drawFrame(getHolder());
            }
        }
        return true;
    }

    /**
     * スライダーノブの表示・非表示を設定します。
     * @param show 表示・非表示
     */
    public void setKnobVisibility(boolean show) {
        // Only the flag changes; the knobs appear or disappear on the next frame.
        knobVisible = show;
    }

    public void setOnValueChangeListener(onValueChangeListener valueChangeListener)
    {
        this.valueChangeListener = valueChangeListener;
    }

    // スライダーの情報をセットします
    public void setSliderArray(SliderArrayList sliders) {
        // sliders must not be null, since its size is read right away. Any earlier positions are
        // discarded.
        this.sliders = sliders;

        positions = new PosInfo[sliders.size()];

        for (int i = 0; i < sliders.size(); i++) {
            PosInfo posInfo = new PosInfo();
            // initialValue counts up from the bottom, so it is mirrored into a step index from the
            // top. stepCount 11 with initialValue 3 gives stepIndex 7.
            posInfo.stepIndex =
                    sliders.get(i).stepCount - 1 - sliders.get(i).initialValue;
            if (i==0) {
                posInfo.selected = false;
                // activeValue starts from the first slider's initial value; activeSlider keeps
                // whatever value it already had.
                activeValue = sliders.get(i).initialValue;
            }
            else {
                posInfo.selected = false;
            }
            positions[i] = posInfo;
        }

        // Step size is recomputed before the redraw so knobs use the new range. Before the surface
        // exists the frame is skipped, and surfaceChanged redraws later.
        updateStepSize();
        drawFrame(getHolder());
    }

    // スライダーの表示として使うかどうかを設定します
    public void setSliderMode(boolean enable)
    {
        // Only the flag changes; the track and value bubble are skipped from the next frame on.
        sliderMode = enable;
    }

    /**
     * タッチでの操作を有効・無効にします
     * @param enable 有効・無効
     */
    public void setTouchControl(boolean enable) {
        // Disabling makes onTouchEvent consume events without acting on them.
        touchEnabled = enable;
    }

    /**
     * As an inner class it needs an enclosing SliderPanelView to create it. The view reads
     * stepCount, label and initialValue from it.
     */
    public class SliderInfo {
        int stepCount;
        int offset;
        String label;
        int minStep;
        int maxStep;
        int initialValue;
        boolean visible;
        boolean enabled;

        public SliderInfo(int stepCount, int offset, String label,
                          int minStep, int maxStep, boolean visible, boolean enabled) {
            this.stepCount = stepCount;
            this.offset = offset;
            // Starts at 0, the bottom step; setInitialValue must be called before setSliderArray
            // for a different start to apply.
            initialValue = 0;
            this.visible = visible;
            this.enabled = enabled;
            this.label = label;
            this.minStep = minStep;
            this.maxStep = maxStep;
        }

        public void setInitialValue(int init) {
            initialValue = init;
        }
    }

    /**
     * Also an inner class, so it is created through a SliderPanelView instance.
     */
    public class SliderArrayList extends ArrayList<SliderInfo> {
    }

    /**
     * Values run from 0 at the bottom step to valueRange - 1 at the top. Both callbacks are
     * invoked from onTouchEvent, on the thread delivering touch events.
     */
    public interface onValueChangeListener
    {
        void onValueChanged(int index, int value);
        void onValueConfirmed(int index, int value);
    }

    /**
     * stepIndex counts from 0 at the top step; selected marks the knob currently under the finger.
     */
    class PosInfo {
        int stepIndex;
        boolean selected;
    }
}
