/*
 * Wires the views of a surround-selection layout into the fields of a McSurroundSelectionFragment
 * and clears them again. The constructor looks up ten views by resource id under the given root
 * and assigns each to a fragment field, and unbind nulls the same ten fields. Construction must
 * come before unbind, and unbind may succeed only once.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class McSurroundSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  private McSurroundSelectionFragment target;

  public McSurroundSelectionFragment_ViewBinding(McSurroundSelectionFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted description if the id is absent under source or the view
    // is not of the requested class, so a layout lacking one of these views stops construction
    // there, with earlier fields already set.
    target.mMasterName = Utils.findRequiredViewAsType(source, 2131297520, "field 'mMasterName'", TextView.class);
    target.mMasterImage = Utils.findRequiredViewAsType(source, 2131297519, "field 'mMasterImage'", ImageView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, 2131297514, "field 'mIndicator'", ImageView.class);
    target.mLeftIndicator = Utils.findRequiredViewAsType(source, 2131297515, "field 'mLeftIndicator'", ImageView.class);
    target.mRightIndicator = Utils.findRequiredViewAsType(source, 2131297516, "field 'mRightIndicator'", ImageView.class);
    target.mLeftSpeaker = Utils.findRequiredViewAsType(source, 2131297518, "field 'mLeftSpeaker'", ImageView.class);
    target.mLeftSpeakerName = Utils.findRequiredViewAsType(source, 2131297517, "field 'mLeftSpeakerName'", TextView.class);
    target.mRightSpeaker = Utils.findRequiredViewAsType(source, 2131297522, "field 'mRightSpeaker'", ImageView.class);
    target.mRightSpeakerName = Utils.findRequiredViewAsType(source, 2131297521, "field 'mRightSpeakerName'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131297513, "field 'mDeviceList'", ListView.class);
  }

  @Override
  public void unbind() {
    McSurroundSelectionFragment target = this.target;
    // A second call finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMasterName = null;
    target.mMasterImage = null;
    target.mIndicator = null;
    target.mLeftIndicator = null;
    target.mRightIndicator = null;
    target.mLeftSpeaker = null;
    target.mLeftSpeakerName = null;
    target.mRightSpeaker = null;
    target.mRightSpeakerName = null;
    target.mDeviceList = null;
  }
}
