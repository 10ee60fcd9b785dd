/*
 * Checks that SeekBarGestureControl moves its progress when a long press is followed by a drag, by
 * sending touch events by hand to a bar laid out with no padding, a max of 100 and a width of 100
 * px.
 */
package com.draratro.songpal.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarGestureControlTest {

    /** A finger held on the bar and then dragged takes the thumb along to where it lifts. */
    @Test
    public void aHeldDragMovesTheThumbToTheFinger() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SeekBarGestureControl bar = new SeekBarGestureControl(activity, null);
        // With no padding, a width of 100 and a max of 100, each pixel is one step, so lifting at
        // x = 80 should give progress 80 from the touch at x = 10.
        bar.setPadding(0, 0, 0, 0);
        bar.setMax(100);
        bar.layout(0, 0, 100, 20);

        long down = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper clock by the long-press timeout, so the press counts as held
        // before the move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        bar.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 80, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 80, 10, 0));

        assertEquals(80, bar.getProgress());
    }
}
