package com.draratro.songpal.app.view.gesturecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that never takes a touch for itself: a touch that none of its children takes
 * goes on to the views behind it and to its parents (the GestureControlView of the player).
 */
public class RlPassTouchView extends RelativeLayout {

    public RlPassTouchView(Context context) {
        super(context);
    }

    public RlPassTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RlPassTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
