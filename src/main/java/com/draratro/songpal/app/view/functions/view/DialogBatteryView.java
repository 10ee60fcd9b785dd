package com.draratro.songpal.app.view.functions.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Uses the dialog dimensions, drawables and 4.55 level divider.
 */
public class DialogBatteryView extends BatteryViewBase {

    public DialogBatteryView(Context context) {
        this(context, null);
    }

    public DialogBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
