/*
 * Stores the left and right button images, the two speaker images and names, and a list view in an
 * McStereoPlayerSelectionFragment, all through required lookups in the root view. No listener is
 * set on the list here, so any item click handling is wired up by the fragment itself. unbind
 * nulls the seven fields and throws if called again.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoPlayerSelectionFragment_ViewBinding implements Unbinder {
    private McStereoPlayerSelectionFragment target;

    public McStereoPlayerSelectionFragment_ViewBinding(McStereoPlayerSelectionFragment target,
                                                       View source) {
        this.target = target;

        target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.ibtn_left, "field 'mLeftButton'", ImageView.class);
        target.mRightButton = Utils.findRequiredViewAsType(source, R.id.ibtn_right, "field 'mRightButton'", ImageView.class);
        target.mLeftSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_L_img, "field 'mLeftSpeaker'", ImageView.class);
        target.mRightSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_R_img, "field 'mRightSpeaker'", ImageView.class);
        target.mLeftSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_L_text, "field 'mLeftSpeakerName'", TextView.class);
        target.mRightSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_R_text, "field 'mRightSpeakerName'", TextView.class);
        // A missing list, or a view at this id that is not a ListView, stops the binding here with
        // an exception naming mStereoPlayerList.
        target.mStereoPlayerList = Utils.findRequiredViewAsType(source, R.id.player_selection_list, "field 'mStereoPlayerList'", ListView.class);
    }

    @Override
    public void unbind() {
        final McStereoPlayerSelectionFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the binding's own reference first makes any later unbind call fail the check
        // above.
        this.target = null;

        target.mLeftButton = null;
        target.mRightButton = null;
        target.mLeftSpeaker = null;
        target.mRightSpeaker = null;
        target.mLeftSpeakerName = null;
        target.mRightSpeakerName = null;
        target.mStereoPlayerList = null;
    }
}
