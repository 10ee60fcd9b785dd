/*
 * Battery gauge that selects the dashboard variant of BatteryViewBase's drawables, insets and fill
 * scale.
 */
package com.draratro.songpal.app.view.functions.view;

import android.content.Context;
import android.util.AttributeSet;

public class DashboardBatteryView extends BatteryViewBase {

    public DashboardBatteryView(Context context) {
        this(context, null);
    }

    public DashboardBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
