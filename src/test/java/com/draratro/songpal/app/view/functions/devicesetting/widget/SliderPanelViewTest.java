package com.draratro.songpal.app.view.functions.devicesetting.widget;

import static org.junit.Assert.assertEquals;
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

    /** A finger on a step's knob row takes that step: the fourth row of eleven from the top is 7. */
    @Test
    public void aFingerOnAStepsRowTakesThatStep() {
        SliderPanelView slider = new SliderPanelView(RuntimeEnvironment.getApplication(), null);
        SliderPanelView.SliderArrayList sliders = slider.new SliderArrayList();
        sliders.add(slider.new SliderInfo(11, 1, null, 0, 10, false, false));
        // 16 px top margin, 24 px knob, 8 px bottom margin: 11 rows 20 px apart, row 3 centred at y 88.
        slider.layout(0, 0, 100, 248);
        slider.setSliderArray(sliders);
        int[] value = {-1};
        slider.setOnValueChangeListener(new SliderPanelView.onValueChangeListener() {
            @Override public void onValueChanged(int index, int newValue) { value[0] = newValue; }
            @Override public void onValueConfirmed(int index, int newValue) { }
        });
        long now = SystemClock.uptimeMillis();

        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 88, 0));
        assertEquals(7, value[0]);
    }
}
