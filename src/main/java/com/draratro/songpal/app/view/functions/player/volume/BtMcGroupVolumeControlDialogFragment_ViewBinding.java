/*
 * Looks up five views in a fragment's layout and stores them in the fragment's fields, then clears
 * those fields again when unbind is called. The constructor needs the layout to exist already,
 * since every lookup is required and throws an IllegalStateException naming the field if the id is
 * missing or the view has another class.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class BtMcGroupVolumeControlDialogFragment_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind, which sets it to null to mark the binding as spent.
   */
  private BtMcGroupVolumeControlDialogFragment target;

  public BtMcGroupVolumeControlDialogFragment_ViewBinding(
      BtMcGroupVolumeControlDialogFragment target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.devicename_name, "field 'mName'", TextView.class);
    target.mMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mMute'", CheckableButton.class);
    target.mVolumeP = Utils.findRequiredViewAsType(source, R.id.volume_p, "field 'mVolumeP'", Button.class);
    target.mVolumeM = Utils.findRequiredViewAsType(source, R.id.volume_m, "field 'mVolumeM'", Button.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSeekbar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    BtMcGroupVolumeControlDialogFragment target = this.target;
    // A second unbind finds target already null and throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mMute = null;
    target.mVolumeP = null;
    target.mVolumeM = null;
    target.mSeekbar = null;
  }
}
