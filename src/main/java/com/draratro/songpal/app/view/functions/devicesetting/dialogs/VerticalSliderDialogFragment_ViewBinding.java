/*
 * Binds the vertical slider dialog's custom slider panel and value label from an inflated view,
 * clearing both again in unbind(); a second unbind() throws.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.devicesetting.widget.SliderPanelView;

public class VerticalSliderDialogFragment_ViewBinding implements Unbinder {
  private VerticalSliderDialogFragment target;

  public VerticalSliderDialogFragment_ViewBinding(VerticalSliderDialogFragment target, View source) {
    this.target = target;

    // The view under this id must be a SliderPanelView; if it is another type,
    // findRequiredViewAsType throws IllegalStateException rather than returning it.
    target.mSliderPanelView = Utils.findRequiredViewAsType(source, 2131297391, "field 'mSliderPanelView'", SliderPanelView.class);
    target.mTxtvValue = Utils.findRequiredViewAsType(source, 2131297046, "field 'mTxtvValue'", TextView.class);
  }

  @Override
  public void unbind() {
    VerticalSliderDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSliderPanelView = null;
    target.mTxtvValue = null;
  }
}
