/*
 * Binds a message label and two buttons of the update confirmation screen, and forwards each
 * button's clicks to the fragment's cancel or ok handler. The button views are kept in fields so
 * unbind() can detach their listeners, clear the label and drop the target, after which the
 * handlers can no longer reach the fragment.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateConfirmationDevSettingFragment_ViewBinding implements Unbinder {
  private FwUpdateConfirmationDevSettingFragment target;

  private View cancelView;

  private View okView;

  public FwUpdateConfirmationDevSettingFragment_ViewBinding(
      final FwUpdateConfirmationDevSettingFragment target, View source) {
    this.target = target;

    View view;
    target.mTV = Utils.findRequiredViewAsType(source, 2131296792, "field 'mTV'", TextView.class);
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    // The debouncing listener drops a repeat click that arrives before the main thread re-enables
    // clicking, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam checks that the clicked view is a Button before passing it on; a different
        // type throws IllegalStateException.
        target.onClickCancel(Utils.castParam(v, "doClick", 0, "onClickCancel", 0, Button.class));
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
    FwUpdateConfirmationDevSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTV = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
