/*
 * Binds the confirmation screen's message label and its cancel and ok buttons, routing each
 * debounced click to the fragment and keeping the buttons so unbind() can remove their listeners.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateConfirmationFragment_ViewBinding implements Unbinder {
  private FwUpdateConfirmationFragment target;

  private View cancelView;

  private View okView;

  public FwUpdateConfirmationFragment_ViewBinding(final FwUpdateConfirmationFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTV = Utils.findRequiredViewAsType(source, 2131296792, "field 'mTV'", TextView.class);
    view = Utils.findRequiredView(source, 2131296931, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // No view is passed here, so the cancel handler gets no parameter and needs no type check,
        // unlike the ok handler below.
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, 2131297221, "method 'onClickOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk(Utils.castParam(v, "doClick", 0, "onClickOk", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FwUpdateConfirmationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTV = null;

    // Listeners are removed before the fields are nulled; afterwards the buttons hold no reference
    // back to the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
