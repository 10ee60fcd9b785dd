/*
 * A button with a checked flag, published as the state_checked drawable state so state-list
 * drawables can follow it. setChecked refreshes drawable state only when the flag actually
 * changes.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatButton;

public class CheckableButton extends AppCompatButton implements Checkable {

    private static final int[] CHECKED_STATE = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state has room when it is merged in.
        int[] drawableState = super.onCreateDrawableState(1 + extraSpace);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
