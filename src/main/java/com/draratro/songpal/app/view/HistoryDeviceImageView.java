/*
 * A DeviceImageView that supplies mr_controller_group_root_layout as its group layout. Only the
 * two-argument constructor, the one used when the view is inflated from XML, also calls
 * initialize().
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.songpal.R;

/**
 * Show Device image
 */
public class HistoryDeviceImageView extends DeviceImageView {

    public HistoryDeviceImageView(final Context context) {
        super(context);
    }

    public HistoryDeviceImageView(final Context context, final AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    public HistoryDeviceImageView(final Context context, final AttributeSet attr,
                                  final int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected int getMrGroupLayout() {
        return R.layout.mr_controller_group_root_layout;
    }

}
