package com.draratro.songpal.start;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: what it touches is what lies under it on the window, whatever its size. */
public final class Finger {

    private Finger() {
    }

    /**
     * Taps this view as a finger does: a down and an up event at its centre on the window, given
     * to the window's decor view, which hands them to whatever view lies there (none, for a view
     * with no width or height that nothing else covers).
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        StartFlow.idle();
    }
}
