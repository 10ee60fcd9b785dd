package com.draratro.songpal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * A RelativeLayout that tells when the soft keyboard comes up or goes away. The window shrinks
 * the layout when the keyboard shows: a height that drops by more than a quarter of the screen
 * means the keyboard is shown, a height that grows back means it is hidden.
 */
public class DetectableSoftKeyRelativeLayout extends RelativeLayout {

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    @Nullable
    private KeyboardListener keyboardListener;
    private boolean keyboardShown;

    public DetectableSoftKeyRelativeLayout(Context context) {
        super(context);
    }

    public DetectableSoftKeyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectableSoftKeyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(@Nullable KeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            // First layout or a rotation: no keyboard change to tell.
            return;
        }
        final int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (!keyboardShown && oldh - h > threshold) {
            keyboardShown = true;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShown();
            }
        } else if (keyboardShown && h - oldh > threshold) {
            keyboardShown = false;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
        }
    }
}
