/*
 * Fills seven fields of an McSurroundNameFragment: the master speaker's name and image, the left
 * and right speaker images and names, and the group name EditText. Every lookup is required and no
 * listener is attached, so unbind only has to null the fields. It throws if the binding was
 * already cleared.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McSurroundNameFragment_ViewBinding implements Unbinder {
    private McSurroundNameFragment target;

    public McSurroundNameFragment_ViewBinding(McSurroundNameFragment target, View source) {
        this.target = target;

        // Six of the seven views are found by numeric resource ids rather than R.id names; each
        // lookup still throws with its field name in the message if the view is absent or of the
        // wrong type.
        target.mMasterName = Utils.findRequiredViewAsType(source, 2131297520, "field 'mMasterName'", TextView.class);
        target.mMasterImage = Utils.findRequiredViewAsType(source, 2131297519, "field 'mMasterImage'", ImageView.class);
        target.mLeftSpeaker = Utils.findRequiredViewAsType(source, 2131297518, "field 'mLeftSpeaker'", ImageView.class);
        target.mLeftSpeakerName = Utils.findRequiredViewAsType(source, 2131297517, "field 'mLeftSpeakerName'", TextView.class);
        target.mRightSpeaker = Utils.findRequiredViewAsType(source, 2131297522, "field 'mRightSpeaker'", ImageView.class);
        target.mRightSpeakerName = Utils.findRequiredViewAsType(source, 2131297521, "field 'mRightSpeakerName'", TextView.class);
        target.mGroupName = Utils.findRequiredViewAsType(source, R.id.edt_groupname, "field 'mGroupName'", EditText.class);
    }

    @Override
    public void unbind() {
        final McSurroundNameFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMasterName = null;
        target.mMasterImage = null;
        target.mLeftSpeaker = null;
        target.mLeftSpeakerName = null;
        target.mRightSpeaker = null;
        target.mRightSpeakerName = null;
        target.mGroupName = null;
    }
}
