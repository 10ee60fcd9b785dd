/*
 * Draws a filled circle in the middle of the view whose colour and size show the recognition
 * state. Each showX method sets the state, resets the level and redraws. setRmsDBLevel clamps the
 * level and redraws only while listening. onDraw picks the radius: half of the largest radius when
 * idle, the full radius while matching, and, while listening, a point between the two that scales
 * with the level.
 */
package com.draratro.songpal.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The microphone of the voice recognition screens: a circle that shows the state of the recognition
 * (idle, listening, matching) and, while listening, grows with the input level that
 * SpeechRecognizer reports in dB (onRmsChanged, about -2 to 10).
 */
public class VoiceRecogMicView extends FrameLayout {
    /**
     * The level is clamped to this range, and the range maps linearly onto the listening radius.
     */
    private static final float MIN_RMS_DB = -2.0f;
    private static final float MAX_RMS_DB = 10.0f;

    private static final int COLOR_IDLE = Color.GRAY;
    /**
     * Opaque ARGB colours for the listening and matching circles.
     */
    private static final int COLOR_LISTENING = 0xFF2196F3;
    private static final int COLOR_MATCHING = 0xFFFF9800;

    private enum State {
        IDLE,
        LISTENING,
        MATCHING
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State state = State.IDLE;
    /**
     * Starts at the minimum, so a new listening state draws the base-size circle until the first
     * level arrives.
     */
    private float rmsDBLevel = MIN_RMS_DB;

    public VoiceRecogMicView(Context context) {
        this(context, null);
    }

    public VoiceRecogMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecogMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips its own onDraw by default; without this call the circle would never
        // be drawn.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showIdle() {
        setState(State.IDLE);
    }

    public void showListening() {
        setState(State.LISTENING);
    }

    /** The name TobSpeechRecognitionActivity uses for the listening state. */
    public void showRecognizing() {
        setState(State.LISTENING);
    }

    public void showMatching() {
        setState(State.MATCHING);
    }

    /**
     * @param rmsDB the input level in dB as SpeechRecognizer reports it; shown only while listening
     */
    public void setRmsDBLevel(float rmsDB) {
        // Clamps the level into the range, so 15 becomes 10 and -5 becomes -2.
        rmsDBLevel = Math.max(MIN_RMS_DB, Math.min(MAX_RMS_DB, rmsDB));
        // The idle and matching states do not use the level, so a redraw is requested only while
        // listening.
        if (state == State.LISTENING) {
            invalidate();
        }
    }

    private void setState(State newState) {
        state = newState;
        // The level is reset on every state change, so re-entering listening starts from the base
        // size and not from the last level.
        rmsDBLevel = MIN_RMS_DB;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The largest radius that fits is half of the smaller side; a view with zero width or
        // height draws nothing.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2.0f;
        if (maxRadius <= 0) {
            return;
        }
        float baseRadius = maxRadius / 2.0f;
        float radius;
        switch (state) {
            case LISTENING:
                paint.setColor(COLOR_LISTENING);
                // The ratio runs from 0 to 1 over the range; a level of 4 gives (4 + 2) / 12 =
                // 0.5, so with a largest radius of 100 the circle is 50 + 50 * 0.5 = 75.
                float ratio = (rmsDBLevel - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB);
                radius = baseRadius + (maxRadius - baseRadius) * ratio;
                break;
            case MATCHING:
                paint.setColor(COLOR_MATCHING);
                radius = maxRadius;
                break;
            case IDLE:
            default:
                paint.setColor(COLOR_IDLE);
                radius = baseRadius;
                break;
        }
        // The circle is centred in the view, and the paddings are not taken into account.
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, paint);
    }
}
