/*
 * RelativeLayout that keeps a checked flag for Checkable and adds android state_checked to its
 * drawable state while checked, so state-list backgrounds on it follow the flag.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class GraphicItemSettingsCheckable extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    public GraphicItemSettingsCheckable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GraphicItemSettingsCheckable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean isChecked() {
        return checked;
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes into the array's free
        // space and needs room for the single checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }


    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, which avoids redundant drawable-state rebuilds.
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
