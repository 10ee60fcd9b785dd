/*
 * Binds a group name label, a mute button, plus and minus buttons and a ListView from a fragment's
 * layout to the fragment's fields, and unbind nulls them again. No listeners are attached, so the
 * binding only assigns and clears fields. It keeps the fragment from construction until the single
 * allowed unbind call.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class MrGroupVolumeControlDialogFragment_ViewBinding implements Unbinder {
  private MrGroupVolumeControlDialogFragment target;

  public MrGroupVolumeControlDialogFragment_ViewBinding(MrGroupVolumeControlDialogFragment target,
      View source) {
    this.target = target;

    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.devicename_name, "field 'mGroupName'", TextView.class);
    target.mMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mMute'", CheckableButton.class);
    target.mVolumeP = Utils.findRequiredViewAsType(source, R.id.volume_p, "field 'mVolumeP'", Button.class);
    target.mVolumeM = Utils.findRequiredViewAsType(source, R.id.volume_m, "field 'mVolumeM'", Button.class);
    // Throws an IllegalStateException if the layout has no device_list view or that view is not a
    // ListView, which stops the whole binding.
    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceList'", ListView.class);
  }

  @Override
  public void unbind() {
    MrGroupVolumeControlDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupName = null;
    target.mMute = null;
    target.mVolumeP = null;
    target.mVolumeM = null;
    target.mDeviceList = null;
  }
}
