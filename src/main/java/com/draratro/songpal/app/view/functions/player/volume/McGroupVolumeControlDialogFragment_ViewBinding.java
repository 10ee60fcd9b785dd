/*
 * Copies the name label, mute button, plus and minus buttons and seek bar from a fragment's layout
 * into its fields, and nulls them again in unbind so the fragment stops holding views from a
 * layout that is gone. Each lookup uses ButterKnife's required variant, so a missing id or a view
 * of the wrong class stops construction with an IllegalStateException.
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

public class McGroupVolumeControlDialogFragment_ViewBinding implements Unbinder {
  private McGroupVolumeControlDialogFragment target;

  public McGroupVolumeControlDialogFragment_ViewBinding(McGroupVolumeControlDialogFragment target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.devicename_name, "field 'mName'", TextView.class);
    target.mMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mMute'", CheckableButton.class);
    target.mVolumeP = Utils.findRequiredViewAsType(source, R.id.volume_p, "field 'mVolumeP'", Button.class);
    target.mVolumeM = Utils.findRequiredViewAsType(source, R.id.volume_m, "field 'mVolumeM'", Button.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSeekbar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    McGroupVolumeControlDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind hits the guard above and throws.
    this.target = null;

    target.mName = null;
    target.mMute = null;
    target.mVolumeP = null;
    target.mVolumeM = null;
    target.mSeekbar = null;
  }
}
