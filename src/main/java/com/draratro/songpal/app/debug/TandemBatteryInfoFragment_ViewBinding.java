/*
 * Binds the battery-info TextView of a TandemBatteryInfoFragment from an inflated view, looked up
 * by numeric ID, and clears the field on unbind.
 */
package com.draratro.songpal.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TandemBatteryInfoFragment_ViewBinding implements Unbinder {
  private TandemBatteryInfoFragment target;

  public TandemBatteryInfoFragment_ViewBinding(TandemBatteryInfoFragment target, View source) {
    this.target = target;

    target.mBatteryInfoContent = Utils.findRequiredViewAsType(source, 2131296451, "field 'mBatteryInfoContent'", TextView.class);
  }

  @Override
  public void unbind() {
    TandemBatteryInfoFragment target = this.target;
    // A null target means unbind already ran, so a second call throws rather than quietly
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBatteryInfoContent = null;
  }
}
