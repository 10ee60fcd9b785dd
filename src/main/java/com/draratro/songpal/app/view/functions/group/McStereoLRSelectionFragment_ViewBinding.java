/*
 * Binds the current device's image and name, the left and right button images and a description
 * text into an McStereoLRSelectionFragment, without attaching listeners. Every lookup is required,
 * so the layout must contain each id. unbind nulls all five fields once and throws on a repeated
 * call.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoLRSelectionFragment_ViewBinding implements Unbinder {
    private McStereoLRSelectionFragment target;

    public McStereoLRSelectionFragment_ViewBinding(McStereoLRSelectionFragment target,
                                                   View source) {
        this.target = target;

        target.mCurrentDeviceImage = Utils.findRequiredViewAsType(source, R.id.current_device_img, "field 'mCurrentDeviceImage'", ImageView.class);
        target.mCurrentDeviceName = Utils.findRequiredViewAsType(source, R.id.current_device_name, "field 'mCurrentDeviceName'", TextView.class);
        // The same ids as the confirmation screen are used, but no arrow views are looked up, so
        // this layout need not contain them.
        target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.ibtn_left, "field 'mLeftButton'", ImageView.class);
        target.mRightButton = Utils.findRequiredViewAsType(source, R.id.ibtn_right, "field 'mRightButton'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        final McStereoLRSelectionFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCurrentDeviceImage = null;
        target.mCurrentDeviceName = null;
        target.mLeftButton = null;
        target.mRightButton = null;
        target.mDescription = null;
    }
}
