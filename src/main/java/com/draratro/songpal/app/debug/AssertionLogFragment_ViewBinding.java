/*
 * Binds the log TextView of an AssertionLogFragment from an inflated view, looked up by numeric
 * ID, and clears it again on unbind.
 */
package com.draratro.songpal.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AssertionLogFragment_ViewBinding implements Unbinder {
  private AssertionLogFragment target;

  public AssertionLogFragment_ViewBinding(AssertionLogFragment target, View source) {
    this.target = target;

    target.mLogContent = Utils.findRequiredViewAsType(source, 2131296985, "field 'mLogContent'", TextView.class);
  }

  @Override
  public void unbind() {
    AssertionLogFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogContent = null;
  }
}
