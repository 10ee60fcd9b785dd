package com.draratro.songpal.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.songpal.R;

/**
 * Device image for ListView.
 * The layout can be selected from MR group and single device.
 */
public class ScalableListDeviceImageView extends DeviceImageView {

    public ScalableListDeviceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout used for the MR group case. The single-device override below covers the other case.
     */
    @Override
    protected int getMrGroupLayout() {
        return R.layout.scalable_list_device_image_mr_group;
    }

    @Override
    protected int getSingleDeviceLayout() {
        return R.layout.scalable_list_device_image_single_device;
    }
}
