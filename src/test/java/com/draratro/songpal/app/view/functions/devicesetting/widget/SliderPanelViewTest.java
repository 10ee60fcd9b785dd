package com.draratro.songpal.app.view.functions.devicesetting.widget;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slider panel of the sound settings' slider dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderPanelViewTest {

    /** A tap on the panel before its sliders are given is taken without harm. */
    @Test
    public void aTapBeforeTheSlidersAreGivenIsTaken() {
        SliderPanelView slider = new SliderPanelView(RuntimeEnvironment.getApplication(), null);
        long now = SystemClock.uptimeMillis();

        assertTrue(slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0)));
    }
}
