/*
 * Keeps touch input away from the seek bar until the finger has stayed down for a third of the
 * system long-press timeout; after that, moves and the release drag the thumb as usual. onDown
 * posts a delayed runnable that sets longPressing, and a tap-up or fling cancels it and clears the
 * flag. onTouchEvent reads that flag to route each event. A down or early move goes only to the
 * gesture detector. A release goes to the seek bar unless the detector consumed it as a fling.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarGestureControl extends AppCompatSeekBar {
    private GestureDetector gestureDetector;
    private Handler handler;
    private Runnable longPressRunnable;
    private boolean longPressing = false;
    private MotionEvent lastMotionEvent;

    public SeekBarGestureControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    private void initGestures() {
        handler = new Handler();
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressing = true;
            }
        };
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                lastMotionEvent = motionEvent;
                // The delay is integer division: if the timeout were 500 ms, the flag would turn
                // on after 166 ms unless a tap-up or fling cancels it first.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout()/3);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                handler.removeCallbacks(longPressRunnable);
                longPressing = false;
                // Returning false makes the detector report the release as unconsumed, so
                // onTouchEvent still passes a quick tap's ACTION_UP to the seek bar.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                handler.removeCallbacks(longPressRunnable);
                longPressing = false;
                // Returning true marks a fling's release as consumed, so onTouchEvent sets
                // touchEvent to false and the seek bar never sees that ACTION_UP.
                return true;
            }
        });
        // The detector's own long press is turned off, so onLongPress never fires; the shorter
        // runnable above is the only long-press signal.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchEvent;
        // The seek bar only receives the touch on release or while moving after the long-press delay
        if (event.getAction()==MotionEvent.ACTION_UP || (longPressing && event.getAction()==MotionEvent.ACTION_MOVE)) {
            // Once longPressing is set, the detector is skipped and every move or release goes
            // straight to the seek bar.
            if (longPressing || !gestureDetector.onTouchEvent(event)) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    // Only the release clears the flag and any pending runnable, so the next
                    // gesture starts again in the held-back state.
                    handler.removeCallbacks(longPressRunnable);
                    longPressing = false;
                }
                // The seek bar is handed the current move or up
                // event.
                touchEvent = super.onTouchEvent(event);
            } else {
               touchEvent=false;
            }
        } else {
            // Down, cancel and moves made before the delay runs out reach only the detector, so
            // the thumb does not follow them.
            touchEvent = gestureDetector.onTouchEvent(event);
        }
        return touchEvent;
    }
}
