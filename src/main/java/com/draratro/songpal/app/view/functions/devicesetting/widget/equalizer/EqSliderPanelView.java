/*
 * Draws a row of vertical equalizer sliders and turns touches into step selections. setSliderArray
 * or SliderArrayList.rebuildPositions fills positions from each SliderInfo and calls
 * computeLayoutMetrics, which takes stepCount from the first slider and stepSize from the
 * configured eq height; onLayout recomputes the offsets and metrics. onDraw places tracks, grid
 * rows, the value bubble, the highlight and the knobs through getStepY and one equal-width cell
 * per slider. onTouchEvent maps x to a slider cell and y to a step, updates positions,
 * selectedStep and selectedSlider, and reports through onValueChangeListener, but only after
 * setTouchControl(true).
 */
package com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

import java.util.ArrayList;

public class EqSliderPanelView extends View{

    /**
     * Pixels by which each slider's hit area in onTouchEvent reaches past its touch width and past
     * the first and last rows.
     */
    private static final int SHADOW_SIZE = 20;
    /**
     * Slider index that receives the first fixed label in drawTracks when there are two or three
     * sliders.
     */
    private static final int INIT_BAND0_INDEX = 0;

    /**
     * Codes sent as the second argument of onValueTouched when a touch ends or is cancelled; on a
     * repeated ACTION_DOWN the same argument carries a step value instead.
     */
    private static final int RELEASE_SHADOW = 1;
    private static final int CANCEL_SHADOW = 3;

    /**
     * FLING_INTERVAL is the unit for computeCurrentVelocity (pixels per 500 ms). A horizontal
     * speed above FLING_RANGE counts as a fast move, and more than FLING_COUNT fast moves in a row
     * turn the highlight off.
     */
    private static final int FLING_INTERVAL = 500;
    private static final float FLING_RANGE = 50.0f;
    private static final int FLING_COUNT = 2;

    /**
     * Drawables loaded in initView and re-bounded on every draw.
     */
    Drawable trackDrawable;
    Drawable activeTrackDrawable;
    private Drawable gridDrawable;
    private Drawable edgeGridDrawable;
    Drawable knobActiveDrawable;
    Drawable knobDrawable;
    Drawable highlightDrawable;
    Drawable labelBackground;

    /**
     * When true, computeLayoutMetrics puts the eq area flush with the right edge instead of
     * centering it.
     */
    boolean rightAligned = false;

    /**
     * Defaults only; initView replaces each of these with a dimension resource, and labelOffset
     * additionally gets the label text height added.
     */
    int touchWidth = 30;
    float barWidth = 16.0f;
    float topInset = 16.0f;
    float labelOffset = 16.0f;
    float knobHeight = 16.0f;
    float knobWidth = 16.0f;
    private int gridLineHeight = 6;
    float gridInset = 32.0f;
    private int valueLabelMargin = 24;
    int highlightHeight = 4;

    /**
     * One entry per slider, parallel to sliderList. step is a row index counted from the top (0 is
     * the highest value), and active marks the slider under the finger.
     */
    PosInof[] positions;
    /**
     * True from a down or move until an up; while true, inactive knobs are drawn with knobDrawable
     * instead of knobActiveDrawable.
     */
    boolean touching = false;
    boolean highlighted = false;
    int stepCount = 0;
    float stepSize = 0.0f;

    private int labelBoxHeight=32;
    private int labelBoxWidth=32;
    private int valueTextSize=14;
    private int valueTextColor = Color.WHITE;

    private int textSize=10;
    private int textColor = Color.WHITE;

    /**
     * dragging is set while a down or move lands inside a slider. selectedSlider and selectedStep
     * hold the last reported slider and its value counted from the bottom row.
     */
    boolean dragging = false;
    int selectedSlider=0;
    int selectedStep = 0;

    /**
     * Size of the slider area, taken from resources or layout attributes rather than from the
     * measured view size.
     */
    private int eqHeight=0;
    private int eqWidth=0;

    /**
     * offsetY comes from an attribute and is recentered by updateOffsets for CENTER_VERTICAL;
     * offsetX is only set for CENTER_HORIZONTAL.
     */
    private int offsetY=0;
    private int offsetX=0;

    private int paddingLeft=0;
    private int paddingTop=0;
    private int paddingRight=0;
    private int paddingBottom=0;

    /**
     * styleOffsetY is added to offsetY in getEqOffsetTop; centerOffsetX is set in
     * computeLayoutMetrics and added to offsetX in getEqOffsetLeft.
     */
    private int styleOffsetY = 0;
    private int centerOffsetX = 0;

    int styleResourceId = 0;

    /**
     * The tracker is obtained on a down or move and recycled on an up. alignment holds a Gravity
     * value from the attributes; the default -1 matches neither branch of updateOffsets.
     */
    private int maxFlingVelocity;
    VelocityTracker velocityTracker = null;
    int flingCount = 0;
    int alignment = -1;

    onValueChangeListener valueChangeListener;
    private SliderArrayList sliderList;
    /**
     * Until setKnobVisibility(true), onDraw paints only tracks, labels and grid.
     */
    private boolean knobVisible = false;

    private boolean labelsHidden = false;

    /**
     * Starts false, so every touch is consumed without effect until setTouchControl(true).
     */
    private boolean touchEnabled = false;

    /**
     * Reads drawables, sizes and style attributes once through initView; nothing is drawn until
     * setSliderArray supplies sliders.
     */
    public EqSliderPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Leaves no knob active; drawKnobs then draws every knob with knobActiveDrawable unless a
     * touch is in progress.
     */
    private void clearSelection(){
        for (PosInof slider: positions){
            slider.active = false;
        }
    }

    /**
     * Draws a bar across the padded eq width at the selected row. selectedStep counts from the
     * bottom, so it is turned into a top-based row: with 11 steps and selectedStep 8 the bar sits
     * on row 10 - 8 = 2.
     */
    private void drawHighlight(Canvas canvas){
        if (highlighted){
            float py = getStepY(stepCount - 1 - selectedStep);

            Rect  hlRect = new Rect(getEqPaddingLeft() + getEqOffsetLeft(),
                    (int)(py - (highlightHeight / 2f)),
                    getEqWidth() + getEqOffsetLeft() - getEqPaddingRight(),
                    (int)(py + highlightHeight / 2f));

            highlightDrawable.setBounds(hlRect);
            highlightDrawable.draw(canvas);
        }
    }

    /**
     * Y of the center of row step, row 0 being the top. With paddingTop 10, topInset 16,
     * knobHeight 16, offset 0 and stepSize 20, step 3 gives 10 + 16 + 8 + 60 = 94.
     */
    private float getStepY(int step){
        return getEqPaddingTop() + topInset + knobHeight / 2f + getEqOffsetTop() + stepSize * step;
    }

    /**
     * Splits the padded width into one cell per slider and centers a track in each cell, from row
     * 0 to the last row. With eqWidth 300, paddings 20 and 4 sliders, cellWidth is 65 and slider 1
     * is centered at 20 + 65 + 32.5 = 117.5 plus the left offset.
     */
    private void drawTracks(Canvas canvas){
        float cellWidth = (float)(getEqWidth() - getEqPaddingLeft() - getEqPaddingRight()) / sliderList.size();

        for (int i = 0; i < sliderList.size(); ++i){

            float px = getEqPaddingLeft() + i * cellWidth + cellWidth / 2f + getEqOffsetLeft();
            float py1 = getStepY(0);
            float py2 = getStepY(stepCount - 1);

            Rect bar = new Rect((int)(px - (barWidth / 2f)), (int) py1, (int)(px + (barWidth/2f)), (int) py2);

            if (positions[i].active){
                activeTrackDrawable.setBounds(bar);
                activeTrackDrawable.draw(canvas);
            }else{
                trackDrawable.setBounds(bar);
                trackDrawable.draw(canvas);
            }
            // The label starts labelOffset below the track; labelOffset already includes one line
            // of text height from initView.
            PointF textStart = new PointF((float)(bar.left + bar.width() / 2), (bar.bottom + labelOffset));
            // Band2つ、Band3つの場合はバンド位置で表示を変えるため、特定の場合のみ処理を変える
            if (sliderList.size() > 1 && sliderList.size() <= 3) {
                // With two sliders, indices 0 and 1 get R.string.ge and R.string.ie; with three,
                // indices 0, 1 and 2 get ge, he and ie. One slider, or four or more, use each
                // SliderInfo label.
                if (i == INIT_BAND0_INDEX){
                    drawLabel(canvas, getResources().getString(R.string.ge), textStart);
                } else if ((sliderList.size() == 2 && i == 1) || (sliderList.size() == 3 && i == 2)) {
                    drawLabel(canvas, getResources().getString(R.string.ie), textStart);
                } else if ((sliderList.size() == 3 && i == 1)) {
                    drawLabel(canvas, getResources().getString(R.string.he), textStart);
                }
            }
            // 通常の表示はそのまま
            else {
                drawLabel(canvas, sliderList.get(i).label, textStart);
            }
        }
    }

    /**
     * A first pass checks whether any slider is active. An active knob always uses
     * knobActiveDrawable; an inactive one uses knobDrawable only while some slider is active or a
     * touch is in progress, so at rest every knob looks active.
     */
    private void drawKnobs(Canvas canvas){
        float cellWidth = (float)(getEqWidth() - getEqPaddingLeft() - getEqPaddingRight()) / sliderList.size();

        boolean selectionActive = false;
        for (PosInof slider: positions){

            if (slider.active){
                selectionActive = true;
                break;
            }
        }

        for (int i = 0; i < positions.length; ++i){
            PosInof pos = positions[i];

            int step = pos.step;
            float px = getEqPaddingLeft() + i * cellWidth + cellWidth / 2f + getEqOffsetLeft();
            float py = getStepY(step);

            Rect knob = new Rect((int)(px - (knobWidth / 2f)), (int)(py - (knobHeight / 2f)),
                    (int)(px + (knobWidth/2f)), (int)(py + (knobHeight/2f)));

            if (positions[i].active){
                knobActiveDrawable.setBounds(knob);
                knobActiveDrawable.draw(canvas);
            }else{
                if (selectionActive || touching){
                    knobDrawable.setBounds(knob);
                    knobDrawable.draw(canvas);
                }else
                {
                    knobActiveDrawable.setBounds(knob);
                    knobActiveDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Shown only while dragging, for the first active slider. The top-based row is turned into a
     * signed value around the center: with 11 steps (center 5), row 2 gives 10 - 2 - 5 = +3; with
     * 10 steps, row 0 gives +4 and row 9 gives -5, matching the grid end labels.
     */
    private void drawValueLabel(Canvas canvas){

        if (dragging){

            int center = stepCount / 2;
            int i = 0;
            for(PosInof slider: positions){
                if (slider.active){
                    int diff = stepCount - 1 - slider.step;
                    diff -= center;
                    String s;
                    if (diff > 0){
                        s = "+" + String.valueOf(diff);
                    }
                    else if (diff == 0){
                        s = String.valueOf(diff);
                    }
                    else{
                        s = "-"+String.valueOf(Math.abs(diff));
                    }

                    drawValueBubble(canvas, s, i);
                    break;
                }
                ++i;
            }
        }
    }

    /**
     * For CENTER_VERTICAL, halves the height left after a dimension resource and eqHeight,
     * rounding to nearest: height 400, resource 40 and eqHeight 300 give 30. A negative remainder
     * keeps the previous offsetY. For CENTER_HORIZONTAL, offsetX is half the free width and may be
     * negative.
     */
    private void updateOffsets(int width, int height){
        if (alignment == Gravity.CENTER_VERTICAL) {
            int offset = height - getResources().getDimensionPixelSize(R.dimen.g0) - getEqHeight();
            if (offset >= 0) {
                offsetY = (int) (offset / 2f + 0.5);
            }
        }
        else if (alignment == Gravity.CENTER_HORIZONTAL) {
            offsetX = (int) ((width - getEqWidth()) / 2f + 0.5);
        }
    }

    /**
     * A null or empty list leaves stepCount and stepSize at zero, so the drawing and hit-test
     * loops do nothing.
     */
    private void computeLayoutMetrics(){
        if (sliderList == null){
            stepCount = 0;
            stepSize = 0;
            return;
        }
        if (sliderList.size() < 1){
            stepCount = 0;
            stepSize = 0;
            return;
        }

        // Only the first slider's step count sets the rows; every other slider is drawn and
        // hit-tested on those same rows.
        stepCount = sliderList.get(0).stepCount;

        // Vertical distance between the first and last row centers. With eqHeight 300, paddingTop
        // 10, bottom 0, topInset 16, labelOffset 30 and knobHeight 16 this is 228, and 13 steps
        // then give a stepSize of 19.
        float h = getEqHeight() - getEqPaddingTop() - getEqPaddingBottom() - topInset - labelOffset - knobHeight;

        if (h != 0.0f){
            if (stepCount > 1) {
                stepSize = h / (float)(stepCount - 1);
                if (stepSize < 0.0f){
                    stepSize = 0.0f;
                }
            }
            else {
                stepSize = h;
            }
        }else{
            stepSize = h;
        }

        // getWidth() is zero before the first layout, so a value set from setSliderArray before
        // layout is replaced when onLayout calls this again.
        if (rightAligned) {
            centerOffsetX = getWidth() - getEqWidth();
        }
        else {
            centerOffsetX = (getWidth() - getEqWidth()) / 2;
        }
    }


    /**
     * Centers the text horizontally on point.x. fm.top is negative, so subtracting it puts the top
     * of the glyphs at point.y. A null label draws nothing.
     */
    private void drawLabel(Canvas canvas, String label, PointF point){
        if (label == null) return;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        float y = point.y;

        //draw centered text
        final float w = textPaint.measureText(label);
        canvas.drawText(label, point.x - w / 2f, y - fm.top, textPaint);
    }

    /**
     * Draws the text with its right edge at valueLabelMargin plus the left offset, vertically
     * centered on point.y by subtracting half of ascent plus descent.
     */
    private void drawStepLabel(Canvas canvas, String label, Point point){
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        int w = getEqWidth();
        int pl = getEqPaddingLeft();
        int pr = getEqPaddingRight();

        float x = valueLabelMargin;
        float y = point.y - (fm.ascent + fm.descent) / 2f;

        //draw right aligned text
        final float tw = textPaint.measureText(label);
        canvas.drawText(label, x - tw + getEqOffsetLeft(), y, textPaint);
    }

    /**
     * Draws a labelBoxWidth by labelBoxHeight background centered over slider i's cell at the top
     * of the eq area, then centers the text inside the drawable's padding area and lifts it by a
     * dimension resource.
     */
    private void drawValueBubble(Canvas canvas, String label, int i){
        //draw label

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(valueTextSize);
        textPaint.setColor(valueTextColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        float dx = (float)(getEqWidth() - getEqPaddingLeft() - getEqPaddingRight()) / sliderList.size();
        float offset = getEqPaddingLeft() + getEqOffsetLeft() + dx * i + dx / 2f;
        float yOffset = getEqOffsetTop();

        float w = textPaint.measureText(label);

        Paint textPaintl = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintl.setTextSize(valueTextSize);
        textPaintl.setColor(Color.rgb(127, 126, 126));

        Paint textPaintd = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintd.setTextSize(valueTextSize);
        textPaintd.setColor(Color.rgb(78, 76, 76));

        float lbX = offset - labelBoxWidth / 2;
        float lbY = yOffset;

        float y = lbY + labelBoxHeight;

        Rect box = new Rect((int)lbX, (int)lbY, (int)(lbX + labelBoxWidth), (int)y);

        labelBackground.setBounds(box);
        labelBackground.draw(canvas);

        Rect labelta = new Rect();
        labelBackground.getPadding(labelta);

        float xplus =(labelBoxWidth - labelta.left - labelta.right)/2f ;
        int yplus = labelBoxHeight - labelta.top - labelta.bottom;

        float xp = (float)(lbX + labelta.left + xplus - w/2) ;
        float yp = (float)(lbY + labelta.top + (float)yplus/2 - (fm.ascent + fm.descent) / 2f - getContext().getResources().getDimensionPixelSize(R.dimen.e));

        canvas.drawText(label, xp, yp, textPaint);
    }

    /**
     * Loads resource defaults first and then lets layout attributes override them; each attribute
     * falls back to the same resource. Throws IllegalStateException when context is null.
     */
    private void initView(Context context, AttributeSet attrs){

        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);

        if (context == null){
            throw new IllegalStateException("initView: context is null");
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        trackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.K2);
        activeTrackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.L2);
        gridDrawable = ContextCompat.getDrawable(getContext(), R.drawable.J2);
        edgeGridDrawable = ContextCompat.getDrawable(getContext(), R.drawable.I2);
        knobActiveDrawable = ContextCompat.getDrawable(getContext(), R.drawable.M2);
        knobDrawable = ContextCompat.getDrawable(getContext(), R.drawable.N2);
        highlightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.H2);

        touchWidth = getResources().getDimensionPixelSize(R.dimen.t);
        barWidth= getResources().getDimensionPixelSize(R.dimen.q);
        topInset = getResources().getDimensionPixelSize(R.dimen.p);
        labelOffset = getResources().getDimensionPixelSize(R.dimen.o);
        knobHeight = getResources().getDimensionPixelSize(R.dimen.l);
        knobWidth = getResources().getDimensionPixelSize(R.dimen.n);
        gridLineHeight = getResources().getDimensionPixelSize(R.dimen.r);
        gridInset = getResources().getDimensionPixelSize(R.dimen.m);
        highlightHeight = getResources().getDimensionPixelSize(R.dimen.k);
        valueLabelMargin = getResources().getDimensionPixelSize(R.dimen.s);

        labelBoxHeight=getResources().getDimensionPixelSize(R.dimen.b);
        labelBoxWidth=getResources().getDimensionPixelSize(R.dimen.c);
        valueTextSize=getResources().getDimensionPixelSize(R.dimen.d);
        valueTextColor = ContextCompat.getColor(getContext(), R.color.e);

        labelBackground= ContextCompat.getDrawable(getContext(), R.drawable.O2);
        textSize = getResources().getDimensionPixelSize(R.dimen.a);
        textColor = ContextCompat.getColor(getContext(), R.color.l);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float labelHeight = fm.bottom - fm.top;
        // Adds one line of label height so the tracks end high enough to leave room for the labels
        // below them.
        labelOffset += labelHeight;

        eqHeight = getResources().getDimensionPixelSize(R.dimen.f);
        eqWidth = getResources().getDimensionPixelSize(R.dimen.j);
        paddingTop = getResources().getDimensionPixelSize(R.dimen.i);
        paddingBottom = 0;
        paddingLeft = getResources().getDimensionPixelSize(R.dimen.g);
        paddingRight = getResources().getDimensionPixelSize(R.dimen.h);
        offsetY=getResources().getDimensionPixelSize(R.dimen.u);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.n);

            if (a != null){
                rightAligned = a.getBoolean(R.styleable.n_eqRightAligned, false);
                eqHeight = a.getDimensionPixelSize(R.styleable.n_eqSliderHeight, getResources().getDimensionPixelSize(R.dimen.f));
                eqWidth = a.getDimensionPixelSize(R.styleable.n_eqSliderWidth, getResources().getDimensionPixelSize(R.dimen.j));
                offsetY = a.getDimensionPixelSize(R.styleable.n_eqOffsetY, getResources().getDimensionPixelSize(R.dimen.u));
                paddingTop = a.getDimensionPixelSize(R.styleable.n_eqSliderPaddingTop, getResources().getDimensionPixelSize(R.dimen.i));
                paddingLeft = a.getDimensionPixelSize(R.styleable.n_eqSliderPaddingLeft, getResources().getDimensionPixelSize(R.dimen.g));
                paddingRight = a.getDimensionPixelSize(R.styleable.n_eqSliderPaddingRight, getResources().getDimensionPixelSize(R.dimen.h));
                styleResourceId = a.getResourceId(R.styleable.n_eqSliderStyle, 0);
                styleOffsetY = a.getDimensionPixelSize(R.styleable.n_eqStyleOffsetY, 0);

                alignment = a.getInt(R.styleable.n_eqAlignment, -1);

                // The TypedArray must be recycled once all attributes have been read.
                a.recycle();
            }
        }
    }

    /**
     * Grid segments run between neighbouring tracks, inset by gridInset from each track center, so
     * n sliders give n - 1 columns and a single slider draws no grid and no step labels. The top,
     * bottom and odd-count middle rows use edgeGridDrawable and the other rows gridDrawable; step
     * labels are drawn only beside the first column.
     */
    protected void drawGrid(Canvas canvas){

        float cellWidth = (float)(getEqWidth() - getEqPaddingLeft() - getEqPaddingRight()) / sliderList.size();

        float px1, px2;
        int innerPos = -1;
        int middle = stepCount / 2;

        // innerPos marks the middle row only for an odd stepCount. The end labels count the rows
        // above and below row middle, so 11 steps give +5, 0 and -5, and 10 steps +4 and -5.
        if (stepCount % 2 != 0){
            innerPos = middle;
        }

        for (int i = 0; i < sliderList.size()-1; ++i){
            px1 = (int)(getEqPaddingLeft() + i * cellWidth + cellWidth / 2f + gridInset + getEqOffsetLeft());
            px2 = (int)(getEqPaddingLeft() + (i + 1) * cellWidth + cellWidth / 2f - gridInset + getEqOffsetLeft());

            for (int j = 0; j < stepCount; ++j){

                float py = getStepY(j);
                // Adding 0.5f before the int cast rounds the line edges to the nearest pixel.
                Rect grid = new Rect((int) px1,
                        (int) (py - (gridLineHeight / 2f) + 0.5f),
                        (int) px2,
                        (int) (py + (gridLineHeight / 2f) + 0.5f));

                    if (j == 0 || j == stepCount - 1 || innerPos == j){
                        edgeGridDrawable.setBounds(grid);
                        edgeGridDrawable.draw(canvas);

                        if (i == 0){

                            Point p = new Point();
                            p.x = (int) (px1 - gridInset - cellWidth / 2f);
                            p.y = (int) py;
                            String label = null;

                            if (j == 0){
                                label = "+" + String.valueOf(stepCount - 1 - middle);
                                drawStepLabel(canvas, label, p);
                            }else{
                                if (innerPos == j){
                                    label = "0";
                                    drawStepLabel(canvas, label, p);
                                }else{
                                    if (j == stepCount - 1){
                                        label = "-" + String.valueOf(middle);
                                        drawStepLabel(canvas, label, p);
                                    }
                                }
                            }
                        }
                    }else{
                        gridDrawable.setBounds(grid);
                        gridDrawable.draw(canvas);
                    }

            }
        }
    }

    public int getEqHeight() {
        return eqHeight;
    }

    /**
     * Horizontal shift applied to all drawing and hit testing: the alignment offset from
     * computeLayoutMetrics plus the CENTER_HORIZONTAL offset.
     */
    public int getEqOffsetLeft() {
        return centerOffsetX + offsetX;
    }

    /**
     * Vertical shift applied to all drawing and hit testing: the style attribute offset plus
     * offsetY.
     */
    public int getEqOffsetTop() {
        return styleOffsetY + offsetY;
    }

    public int getEqPaddingBottom() {
        return paddingBottom;
    }

    public int getEqPaddingLeft() {
        return paddingLeft;
    }

    public int getEqPaddingRight() {
        return paddingRight;
    }

    public int getEqPaddingTop() {
        return paddingTop;
    }

    public int getEqWidth() {
        return eqWidth;
    }

    /**
     * Paint order sets the stacking: tracks, then grid, then the value bubble and highlight, then
     * knobs on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (sliderList == null){
            return;
        }
        if (sliderList.size() > 0){
            drawTracks(canvas);
            drawGrid(canvas);

            if (knobVisible){

                if (!labelsHidden) {
                    drawValueLabel(canvas);
                    // the highlight bar when user is touching the slider
                    drawHighlight(canvas);
                }

                // circle at the level of sliding position
                drawKnobs(canvas);
            }
        }
    }

    /**
     * Runs after the view has its size, so the offsets and centerOffsetX are based on the real
     * width and height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();
        updateOffsets(w, h);
        computeLayoutMetrics();
    }

    /**
     * Per-slider state: the top-based row of the knob and whether this slider is being touched.
     */
    class PosInof{
        int step;
        boolean active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes the event, so parents don't receive it while touch is disabled.
        if(!touchEnabled) {
            return true;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    velocityTracker = VelocityTracker.obtain();
                }
                // Add a user's movement to the tracker.
                velocityTracker.addMovement(event);

                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    velocityTracker = VelocityTracker.obtain();
                }
                // Add a user's movement to the tracker.
                velocityTracker.addMovement(event);
                // Velocity is in pixels per 500 ms, capped at maxFlingVelocity. A slow move resets
                // flingCount and turns the highlight on.
                velocityTracker.computeCurrentVelocity(FLING_INTERVAL, maxFlingVelocity);
                if (Math.abs(velocityTracker.getXVelocity()) > FLING_RANGE){
                    flingCount++;
                    if (flingCount > FLING_COUNT){
                        highlighted = false;
                    }
                }else{
                    flingCount = 0;
                    highlighted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (velocityTracker != null){
                    velocityTracker.recycle();
                    velocityTracker = null;
                    flingCount = 0;
                }
                break;
        }

        // Replaces the highlight chosen by the velocity check; for a down or move inside a slider,
        // the loop below decides it again from flingCount.
        Rect r = new Rect(getEqOffsetLeft(), getEqOffsetTop(), getEqWidth(), getEqHeight());
        if (!r.contains((int)event.getX(), (int) event.getY())){
            highlighted = false;
        }else{
            highlighted = true;
        }
        // Each slider is tested in turn. A NullPointerException inside, such as from a listener
        // that was never set, ends the loop and control resumes after the catch.
        try {
            int stepLines = sliderList.size();
            float offset = 0.0f;
            int dx = (getEqWidth() - getEqPaddingLeft() - getEqPaddingRight()) / sliderList.size();

            for (int i = 0; i < stepLines; ++i) {
                float px = getEqPaddingLeft() + offset + dx / 2f + getEqOffsetLeft();
                // Half-width of the hit area around the track center: with touchWidth 30 it
                // reaches 15 + 20 = 35 pixels to each side.
                float marginX = touchWidth / 2f + SHADOW_SIZE;
                // y of the first step; the touch area extends SHADOW_SIZE beyond it
                float firstStepY = getEqPaddingTop() + topInset + knobHeight / 2f + getEqOffsetTop();
                float py_fix = firstStepY - SHADOW_SIZE;
                float py2_fix = getEqHeight() - getEqPaddingBottom() - topInset + SHADOW_SIZE + getEqOffsetTop();
                float pxfix = px + marginX;
                float px_movemargin = px - marginX;
                float eventPX = event.getX();
                float eventPY = event.getY();

                // Outside this slider's area, an up or cancel still notifies this slider, so a
                // release away from every slider sends one onValueTouched call per slider.
                if (event.getX() < (px_movemargin) || event.getX() >= pxfix ||
                        event.getY() < py_fix || event.getY() >= py2_fix) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        valueChangeListener.onValueTouched(i, RELEASE_SHADOW);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        valueChangeListener.onValueTouched(i, CANCEL_SHADOW);
                    }
                    offset += dx;
                    continue;
                }
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (flingCount >= FLING_COUNT){
                            highlighted = false;
                        }else{
                            highlighted = true;
                        }

                        // Clearing first leaves only the slider found below marked active.
                        clearSelection();
                        dragging = true;

                        int total = getEqHeight();

                        float pointY = event.getY();
                        int lower = 0;
                        int slider = -1;

                        if (stepCount > 0) {

                            // Each row owns a band from half a step above its center to half a
                            // step below. With firstStepY 34 and stepSize 19, row 2 is centered at
                            // 72 and owns (62.5, 81.5]; the top row reaches up to -SHADOW_SIZE and
                            // the bottom row down past getBottom().
                            for (int sCount = 0; sCount < stepCount; ++sCount) {
                                float y = (sCount * stepSize) + firstStepY + stepSize / 2f;
                                float down = stepSize;
                                float minY = y - down;
                                float maxY = y;

                                if (sCount == stepCount - 1) {
                                    maxY = getBottom() + SHADOW_SIZE;
                                }

                                if (sCount == 0) {
                                    minY = -SHADOW_SIZE;
                                }

                                if (minY < pointY && maxY >= pointY) {
                                    // Converts the top-based row to a bottom-based value: with 13
                                    // steps, row 2 gives 10.
                                    lower = stepCount - 1 - sCount;
                                    slider = i;
                                    positions[i].active = true;
                                    positions[i].step = sCount;
                                    break;
                                }
                            }

                            // No band matched, so the event is refused without a redraw.
                            if (slider < 0) {
                                dragging = false;
                                return false;
                            }
                            if (lower < 0) {
                                lower = 0;
                            } else if (lower >= stepCount) {
                                lower = stepCount - 1;
                            }

                            // onValueChanged fires only when the slider or value differs from the
                            // last one reported. The same value again sends onValueTouched with
                            // that value on a down, and nothing on a move.
                            if (selectedStep != lower || selectedSlider != i) {
                                if (valueChangeListener != null) {
                                    valueChangeListener.onValueChanged(i, lower);
                                }
                            } else {
                                if (valueChangeListener != null) {
                                    // if ACTION_DOWN, updates the widget value
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        valueChangeListener.onValueTouched(i, lower);
                                    }
                                }
                            }
                            selectedStep = lower;
                            selectedSlider = i;
                            invalidate();
                            // Returning here skips onTouchReleased and the trailing reset below.
                            return true;
                        }
                        // Reached only when stepCount is 0.
                        break;

                    // Release inside this slider clears the selection and reports RELEASE_SHADOW
                    // for it.
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        highlighted = false;
                        clearSelection();
                        invalidate();
                        valueChangeListener.onValueTouched(i, RELEASE_SHADOW);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        valueChangeListener.onValueTouched(i, CANCEL_SHADOW);
                        break;
                }
                offset += dx;
            }

        }catch (NullPointerException e){

        }
        // Sent once per up or cancel that reaches this point, after the per-slider calls.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if(valueChangeListener != null) {
                valueChangeListener.onTouchReleased();
            }
        }

        // A down or move that gets here matched no slider, so drag state left from an earlier move
        // is reset. Every path redraws and consumes the event.
        if (event.getAction() != MotionEvent.ACTION_UP){
            if (dragging){
                dragging = false;
                clearSelection();
                if (event.getAction() == MotionEvent.ACTION_UP){
                    highlighted = false;
                }
                invalidate();
                return true;
            }
            else{
                invalidate();
                return true;
            }
        }else{
            // An up always ends the drag, clears the highlight and deselects every knob.
            highlighted = false;
            dragging = false;
            clearSelection();
            invalidate();
            return true;
        }
    }

    /**
     * Does not invalidate; the change shows on the next redraw.
     */
    public void setKnobVisibility(boolean visible) {
        knobVisible = visible;
    }

    /**
     * onValueChanged gets a slider index and a bottom-based step value. onValueTouched gets either
     * that value on a repeated down or RELEASE_SHADOW or CANCEL_SHADOW. onTouchReleased follows
     * each up or cancel that reaches the end of onTouchEvent.
     */
    public interface onValueChangeListener {
        void onValueChanged(int position, int value);
        void onValueTouched(int position, int action);
        void onTouchReleased();
    }

    public void setOnValueChangeListener(onValueChangeListener listener){
        this.valueChangeListener = listener;
    }

    /**
     * Requires a non-null list. Each knob row is stepCount - 1 - selectedOffset, so 11 steps with
     * offset 7 put the knob on row 3. selectedStep takes the first slider's offset, and
     * selectedSlider keeps its old value.
     */
    public void setSliderArray(SliderArrayList sliderList){
        this.sliderList = sliderList;
        positions = new PosInof[sliderList.size()];
        for (int i = 0; i < sliderList.size(); i++){
            PosInof inf = new PosInof();
            inf.step = (sliderList.get(i).stepCount - 1 - sliderList.get(i).selectedOffset);
            if (i == 0) {
                inf.active = false;
                selectedStep  = sliderList.get(i).selectedOffset;
            }
            else{
                inf.active = false;
            }
            positions[i] = inf;
        }
        computeLayoutMetrics();
        invalidate();
    }

    /**
     * A non-static inner class, so instances are created through a view instance and can read and
     * replace that view's fields.
     */
    public class SliderArrayList extends ArrayList<SliderInfo> {

        /**
         * Reads the view's sliderList, the list last passed to setSliderArray, rather than this
         * list, and rebuilds every position from the current selectedOffset values. The array is
         * reused when its length still matches.
         */
        public void rebuildPositions(){
            if(positions == null){
                positions = new PosInof[sliderList.size()];
            } else if(positions.length != sliderList.size()){
                positions = new PosInof[sliderList.size()];
            }

            for (int i = 0; i < sliderList.size(); i++){
                PosInof inf = new PosInof();
                inf.step = (sliderList.get(i).stepCount - 1 - sliderList.get(i).selectedOffset);
                if (i == 0) {
                    inf.active = false;
                    selectedStep = sliderList.get(i).selectedOffset;
                }
                else{
                    inf.active = false;
                }

                positions[i] = inf;
            }

            computeLayoutMetrics();
            invalidate();
        }
    }

    /**
     * selectedOffset starts at 0, the bottom row, and changes from setSelectedOffset appear only
     * after setSliderArray or rebuildPositions runs.
     */
    public class SliderInfo{
        public SliderInfo(int stepCount, int index, String label, int minValue, int maxValue, boolean enabled, boolean visible){
            this.stepCount = stepCount;
            this.index = index;
            this.selectedOffset = 0;
            this.visible = visible;
            this.enabled = enabled;
            this.label = label;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }


        public void setSelectedOffset(int selectedOffset){
            this.selectedOffset = selectedOffset;
        }

        int stepCount;
        int index;
        int selectedOffset;
        boolean visible;
        String label;
        boolean enabled;
        int minValue;
        int maxValue;
    }

    /**
     * Must be called with true before onTouchEvent reacts to any touch.
     */
    public void setTouchControl(boolean touchEnable) {
        touchEnabled = touchEnable;
    }
}
