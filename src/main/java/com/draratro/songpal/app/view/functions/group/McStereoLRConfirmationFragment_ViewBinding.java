/*
 * Fills seven view fields of an McStereoLRConfirmationFragment from its layout: the current
 * device's image and name, the left and right choices with their arrow images, and a description
 * text. No listeners are set here, so any click handling on these views happens in the fragment
 * itself. unbind only nulls the seven fields, and it throws if called twice.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoLRConfirmationFragment_ViewBinding implements Unbinder {
    private McStereoLRConfirmationFragment target;

    public McStereoLRConfirmationFragment_ViewBinding(McStereoLRConfirmationFragment target,
                                                      View source) {
        this.target = target;

        target.mCurrentDeviceImage = Utils.findRequiredViewAsType(source, R.id.current_device_img, "field 'mCurrentDeviceImage'", ImageView.class);
        target.mCurrentDeviceName = Utils.findRequiredViewAsType(source, R.id.current_device_name, "field 'mCurrentDeviceName'", TextView.class);
        // The left and right buttons are bound as ImageView, so the layout may use an ImageView
        // subclass such as ImageButton for them; a plain View at these ids would fail the type
        // check.
        target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.ibtn_left, "field 'mLeftButton'", ImageView.class);
        target.mLeftArrow = Utils.findRequiredViewAsType(source, R.id.ibtn_left_arrow, "field 'mLeftArrow'", ImageView.class);
        target.mRightButton = Utils.findRequiredViewAsType(source, R.id.ibtn_right, "field 'mRightButton'", ImageView.class);
        target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.ibtn_right_arrow, "field 'mRightArrow'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        final McStereoLRConfirmationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCurrentDeviceImage = null;
        target.mCurrentDeviceName = null;
        target.mLeftButton = null;
        target.mLeftArrow = null;
        target.mRightButton = null;
        target.mRightArrow = null;
        target.mDescription = null;
    }
}
