/*
 * Draws a battery gauge from a 0 to 100 level and a ChargingStatus. setBatteryStatus stores both
 * and invalidates. onDraw then either runs a charging animation as the background, or paints a
 * black fill proportional to the level with a static overlay drawable on top. The isDashboard
 * flag, fixed by the subclass at construction, picks the drawables, insets and fill scale used
 * throughout. onLayout sizes all three drawables to the view, which must happen before they can
 * appear.
 */
package com.draratro.songpal.app.view.functions.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;

public abstract class BatteryViewBase extends View {

    private Drawable notChargingDrawable;
    private Drawable chargingCompleteDrawable;
    private Drawable chargingAnimation;

    private float batteryLevel = 0.0f;
    private ChargingStatus chargingStatus = ChargingStatus.NOT_CHARGING;

    private Paint paint = new Paint();
    private boolean isDashboard;

    protected BatteryViewBase(Context context, AttributeSet attrs, boolean isDashboard) {
        super(context, attrs);
        this.isDashboard = isDashboard;
        loadDrawables(context);
    }

    private void drawBatteryLevel(Canvas canvas) {
        // The fill is anchored at the inset right edge and grows leftward by ceil(level / divider)
        // dp. At level 100 that is 16 dp on the dashboard (100 / 6.25) and 22 dp otherwise (100 /
        // 4.55 = 21.98, rounded up). At level 50 it is 8 dp and 11 dp.
        float right = getWidth() - getResources().getDimension(isDashboard ? R.dimen.z : R.dimen.C);
        float top = getResources().getDimension(isDashboard ? R.dimen.A : R.dimen.D);
        float bottom = getHeight() - getResources().getDimension(isDashboard ? R.dimen.y : R.dimen.B);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float divider = isDashboard ? 6.25f : 4.55f;
        float level = right - (float) Math.ceil(batteryLevel / divider) * displayMetrics.density;
        canvas.drawRect(level, top, right, bottom, paint);
    }

    /**
     * Starting installs the animation as the background and starts it. Stopping halts any running
     * AnimationDrawable and clears the background, so the static drawing is not covered by a
     * leftover frame.
     */
    private void setChargingAnimation(boolean isStart) {
        if (isStart) {
            if (chargingAnimation != null) {
                setBackground(chargingAnimation);
                ((AnimationDrawable) getBackground()).start();
            }
        } else {
            Drawable drawable = getBackground();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            setBackgroundResource(0);
            setBackground(null);
        }
    }

    private void loadDrawables(Context context) {
        notChargingDrawable = ContextCompat.getDrawable(context, isDashboard ? R.drawable.i : R.drawable.k);
        chargingCompleteDrawable = ContextCompat.getDrawable(context, isDashboard ? R.drawable.h : R.drawable.j);
        chargingAnimation = ContextCompat.getDrawable(context, isDashboard ? R.drawable.e4 : R.drawable.f4);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isValidLevel(int level) {
        return level >= 0 && level <= 100;
    }

    /**
     * Status is always stored, but a level outside 0..100 is ignored and the previous level
     * (initially 0) is kept. For example, a level of 101 redraws with the new status and the old
     * fill.
     */
    public void setBatteryStatus(int level, ChargingStatus chargingStatus) {
        this.chargingStatus = chargingStatus;

        if (isValidLevel(level)) {
            this.batteryLevel = level;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (chargingStatus) {
            // While charging only the animated background is shown; no fill and no overlay are
            // drawn.
            case CHARGING:
                setChargingAnimation(true);
                break;
            case CHARGING_COMPLETE:
                setChargingAnimation(false);
                // The fill is drawn before the overlay so the overlay paints over it.
                drawBatteryLevel(canvas);
                if (chargingCompleteDrawable != null) {
                    chargingCompleteDrawable.draw(canvas);
                }
                break;
            case NOT_CHARGING:
                setChargingAnimation(false);
                drawBatteryLevel(canvas);
                if (notChargingDrawable != null) {
                    notChargingDrawable.draw(canvas);
                }
                break;
            // A status not listed above draws nothing here.
            default:
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Drawables start with empty bounds and draw nothing until they are sized here to the
        // view's own width and height.
        if (notChargingDrawable != null) {
            notChargingDrawable.setBounds(0, 0, right - left, bottom - top);
        }
        if (chargingAnimation != null) {
            chargingAnimation.setBounds(0, 0, right - left, bottom - top);
        }
        if (chargingCompleteDrawable != null) {
            chargingCompleteDrawable.setBounds(0, 0, right - left, bottom - top);
        }
    }

}
