/*
 * Binds the capability TextView of a TandemCapabilityFragment from an inflated view, looked up by
 * numeric ID, and clears the field on unbind.
 */
package com.draratro.songpal.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TandemCapabilityFragment_ViewBinding implements Unbinder {
  private TandemCapabilityFragment target;

  public TandemCapabilityFragment_ViewBinding(TandemCapabilityFragment target, View source) {
    this.target = target;

    target.mCapabilityContent = Utils.findRequiredViewAsType(source, 2131296523, "field 'mCapabilityContent'", TextView.class);
  }

  @Override
  public void unbind() {
    TandemCapabilityFragment target = this.target;
    // A null target means unbind already ran, so a second call throws rather than quietly
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCapabilityContent = null;
  }
}
