package com.draratro.songpal.app.view.gesturecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame of the full player. It watches every touch that passes through it, whether or not a
 * child takes the touch, and reports flings to the left, to the right and downwards as gestures,
 * and each step of a sideways drag as a scroll, to its OnFlingListener.
 */
public class GestureControlView extends FrameLayout {

    /** Receives the gestures of a GestureControlView. */
    public interface OnFlingListener {
        /**
         * A step of a sideways drag.
         *
         * @param moveXPixel the pixels moved along x since the last step (positive to the right)
         * @param startX     x where the drag began
         * @param startY     y where the drag began
         */
        void onFling(float moveXPixel, int startX, int startY);

        /** A fling: LEFT, RIGHT or DOWN. */
        void onGesture(GestureType type);
    }

    private final GestureDetector gestureDetector;
    private OnFlingListener onFlingListener;

    public GestureControlView(Context context) {
        this(context, null);
    }

    public GestureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (onFlingListener == null || e1 == null || Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false;
                }
                onFlingListener.onFling(-distanceX, (int) e1.getX(), (int) e1.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onFlingListener == null) {
                    return false;
                }
                if (Math.abs(velocityX) >= Math.abs(velocityY)) {
                    onFlingListener.onGesture(velocityX < 0 ? GestureType.LEFT : GestureType.RIGHT);
                    return true;
                }
                onFlingListener.onGesture(velocityY > 0 ? GestureType.DOWN : GestureType.TOP);
                return true;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener listener) {
        onFlingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Taken, so that the rest of a touch no child took still comes here.
        return true;
    }
}
