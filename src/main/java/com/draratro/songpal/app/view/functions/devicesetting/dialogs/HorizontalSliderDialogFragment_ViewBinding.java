/*
 * Binds the slider dialog's seek bar and value label from an inflated view into the fragment, and
 * unbind() releases both so the fragment no longer holds the views.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HorizontalSliderDialogFragment_ViewBinding implements Unbinder {
  private HorizontalSliderDialogFragment target;

  public HorizontalSliderDialogFragment_ViewBinding(HorizontalSliderDialogFragment target, View source) {
    this.target = target;

    target.mSeekBar = Utils.findRequiredViewAsType(source, 2131297391, "field 'mSeekBar'", SeekBar.class);
    target.mTxtvValue = Utils.findRequiredViewAsType(source, 2131297046, "field 'mTxtvValue'", TextView.class);
  }

  @Override
  public void unbind() {
    HorizontalSliderDialogFragment target = this.target;
    // Nulling the target first makes unbind() single-use: a repeat call hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mTxtvValue = null;
  }
}
