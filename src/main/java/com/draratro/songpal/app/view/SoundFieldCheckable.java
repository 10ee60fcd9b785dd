/*
 * A RelativeLayout that keeps a checked flag and exposes it as android's state_checked in its
 * drawable state, so state-list drawables and colours on it follow the check. setChecked and
 * toggle change the flag and then request a refresh. The refresh calls back into
 * onCreateDrawableState, which merges in the checked state.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Android はカスタムViewで Checkable を実装する場合、
 * 以下の3つを実装する必要があるが、RelativeLayout ベースのクラスは
 * Checkable の実装が無いため自身で実装する必要がある。
 *
 * isChecked()
 * toggle()
 * setChecked()
 * CHECKED_STATE_SET (static inner variable)
 */
public class SoundFieldCheckable extends RelativeLayout implements Checkable {
    public SoundFieldCheckable(Context context) {
        this(context, null);
    }

    public SoundFieldCheckable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    public SoundFieldCheckable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checked = false;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_checked.
        final int[] drawableState =
            super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a real change, so setting the same value again
        // costs nothing.
        if (this.checked != checked){
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
