/*
 * Binds a master speaker selection screen: two speaker images and names, a description text, and
 * two selectable item views whose debounced clicks call onLeftChecked and onRightChecked on the
 * McStereoMasterSelectionFragment. The item views are kept untyped, so any View can serve as a
 * left or right row. References to the two item views stay in this object until unbind, which
 * clears the fragment's fields first and then removes the click listeners.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoMasterSelectionFragment_ViewBinding implements Unbinder {
    private McStereoMasterSelectionFragment target;

    /**
     * Mirrors target.mLeftDeviceItem so the listener can still be removed once the fragment's
     * field is null.
     */
    private View leftDeviceItemView;

    private View rightDeviceItemView;

    public McStereoMasterSelectionFragment_ViewBinding(
            final McStereoMasterSelectionFragment target, View source) {
        this.target = target;

        View view;
        target.mLeftSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_L_img, "field 'mLeftSpeaker'", ImageView.class);
        target.mRightSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_R_img, "field 'mRightSpeaker'", ImageView.class);
        target.mLeftSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_L_text, "field 'mLeftSpeakerName'", TextView.class);
        target.mRightSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_R_text, "field 'mRightSpeakerName'", TextView.class);
        // There is no castView step here because the field takes a plain View, so the lookup only
        // checks that the id exists.
        view = Utils.findRequiredView(source, R.id.speaker_L_radio, "field 'mLeftDeviceItem' and method 'onLeftChecked'");
        target.mLeftDeviceItem = view;
        leftDeviceItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLeftChecked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.speaker_R_radio, "field 'mRightDeviceItem' and method 'onRightChecked'");
        target.mRightDeviceItem = view;
        rightDeviceItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRightChecked(v);
            }
        });
        target.mMasterDescriptionText = Utils.findRequiredViewAsType(source, R.id.txtv_desc_item, "field 'mMasterDescriptionText'", TextView.class);
    }

    @Override
    public void unbind() {
        final McStereoMasterSelectionFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLeftSpeaker = null;
        target.mRightSpeaker = null;
        target.mLeftSpeakerName = null;
        target.mRightSpeakerName = null;
        target.mLeftDeviceItem = null;
        target.mRightDeviceItem = null;
        target.mMasterDescriptionText = null;

        // Listeners are removed after the fragment's fields are nulled, which works only because
        // these binding-held copies still point at the views.
        leftDeviceItemView.setOnClickListener(null);
        leftDeviceItemView = null;
        rightDeviceItemView.setOnClickListener(null);
        rightDeviceItemView = null;
    }
}
