/*
 * Binds a stereo naming screen to an McStereoNameFragment: left and right button images, speaker
 * images and names, and an EditText for the group name. Editor actions on that EditText, such as
 * the keyboard's done key, go to onKeyChanged. Its boolean result is returned to the framework to
 * report whether the action was consumed. unbind clears the seven fields and the editor listener,
 * and can run only once.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoNameFragment_ViewBinding implements Unbinder {
    private McStereoNameFragment target;

    /**
     * Stored so unbind can detach the editor listener; it is cast back to TextView there because
     * setOnEditorActionListener is a TextView method.
     */
    private View groupNameView;

    public McStereoNameFragment_ViewBinding(final McStereoNameFragment target, View source) {
        this.target = target;

        View view;
        target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.ibtn_left, "field 'mLeftButton'", ImageView.class);
        target.mRightButton = Utils.findRequiredViewAsType(source, R.id.ibtn_right, "field 'mRightButton'", ImageView.class);
        target.mLeftSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_L_img, "field 'mLeftSpeaker'", ImageView.class);
        target.mRightSpeaker = Utils.findRequiredViewAsType(source, R.id.speaker_R_img, "field 'mRightSpeaker'", ImageView.class);
        target.mLeftSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_L_text, "field 'mLeftSpeakerName'", TextView.class);
        target.mRightSpeakerName = Utils.findRequiredViewAsType(source, R.id.speaker_R_text, "field 'mRightSpeakerName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.edt_groupname, "field 'mGroupName' and method 'onKeyChanged'");
        target.mGroupName = Utils.castView(view, R.id.edt_groupname, "field 'mGroupName'", EditText.class);
        groupNameView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // castParam turns the TextView argument into an EditText and, if the cast fails,
                // names both methods and the argument position. The event is null for actions not
                // caused by an enter key, so onKeyChanged must accept a null event.
                return target.onKeyChanged(Utils.castParam(textView, "onEditorAction", 0, "onKeyChanged", 0, EditText.class), actionId, event);
            }
        });
    }

    @Override
    public void unbind() {
        final McStereoNameFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLeftButton = null;
        target.mRightButton = null;
        target.mLeftSpeaker = null;
        target.mRightSpeaker = null;
        target.mLeftSpeakerName = null;
        target.mRightSpeakerName = null;
        target.mGroupName = null;

        ((TextView) groupNameView).setOnEditorActionListener(null);
        groupNameView = null;
    }
}
