package com.draratro.songpal.app.view.gesturecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that never takes a touch for itself: a touch that none of its children takes
 * goes on to the views behind it and to its parents (the GestureControlView of the player).
 */
public class LlPassTouchView extends LinearLayout {

    public LlPassTouchView(Context context) {
        super(context);
    }

    public LlPassTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LlPassTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
