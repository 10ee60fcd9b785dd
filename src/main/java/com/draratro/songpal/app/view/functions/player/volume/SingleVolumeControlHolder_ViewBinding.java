/*
 * Attaches the six views of one volume row (icon, device name, minus, plus, seek bar and mute) to
 * a holder object's fields, and detaches them in unbind. No listeners are set here, so the binding
 * adds no behaviour beyond assigning and clearing those fields.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class SingleVolumeControlHolder_ViewBinding implements Unbinder {
  private SingleVolumeControlHolder target;

  public SingleVolumeControlHolder_ViewBinding(SingleVolumeControlHolder target, View source) {
    this.target = target;

    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mTxtvDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mTxtvDeviceName'", TextView.class);
    // Each lookup is independent, so their order has no effect, but every id must resolve to a
    // view of the stated class or construction stops with an IllegalStateException.
    target.mBtnVolumeMinus = Utils.findRequiredViewAsType(source, R.id.volume_m, "field 'mBtnVolumeMinus'", Button.class);
    target.mBtnVolumePlus = Utils.findRequiredViewAsType(source, R.id.volume_p, "field 'mBtnVolumePlus'", Button.class);
    target.mSbVolume = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSbVolume'", SeekBar.class);
    target.mChBtnMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mChBtnMute'", CheckableButton.class);
  }

  @Override
  public void unbind() {
    SingleVolumeControlHolder target = this.target;
    // Guards against a double unbind: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceIcon = null;
    target.mTxtvDeviceName = null;
    target.mBtnVolumeMinus = null;
    target.mBtnVolumePlus = null;
    target.mSbVolume = null;
    target.mChBtnMute = null;
  }
}
