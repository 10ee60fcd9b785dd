/*
 * Binds a dialog's device icon, device-name label and two message TextViews from its view, then
 * clears them on unbind. The target is kept only so unbind can reach the same fields later.
 */
package com.draratro.songpal.app.view.functions.player.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MrHdmiNotconnectedDialog_ViewBinding implements Unbinder {
  private MrHdmiNotconnectedDialog target;

  public MrHdmiNotconnectedDialog_ViewBinding(MrHdmiNotconnectedDialog target, View source) {
    this.target = target;

    // A missing id or wrong view class throws during construction, so the dialog layout must
    // contain all four ids.
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mDeviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceNameTv'", TextView.class);
    target.mTextMessage1 = Utils.findRequiredViewAsType(source, R.id.text_message1, "field 'mTextMessage1'", TextView.class);
    target.mTextMessage2 = Utils.findRequiredViewAsType(source, R.id.text_message2, "field 'mTextMessage2'", TextView.class);
  }

  @Override
  public void unbind() {
    MrHdmiNotconnectedDialog target = this.target;
    // A repeated unbind throws rather than nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceIcon = null;
    target.mDeviceNameTv = null;
    target.mTextMessage1 = null;
    target.mTextMessage2 = null;
  }
}
