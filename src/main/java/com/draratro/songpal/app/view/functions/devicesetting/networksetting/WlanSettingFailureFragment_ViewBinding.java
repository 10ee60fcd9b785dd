/*
 * Binds the failure screen's retry message label and its cancel and ok buttons, sending each
 * debounced click to the fragment's matching handler with the clicked Button. unbind() clears the
 * label, detaches both listeners and drops the target, and it throws if called again.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSettingFailureFragment_ViewBinding implements Unbinder {
  private WlanSettingFailureFragment target;

  private View cancelView;

  private View okView;

  public WlanSettingFailureFragment_ViewBinding(final WlanSettingFailureFragment target,
      View source) {
    this.target = target;

    View view;
    // Only the label is stored in the fragment; the buttons need no field there because their
    // clicks arrive through the handlers.
    target.mRetryMessageTextView = Utils.findRequiredViewAsType(source, 2131297687, "field 'mRetryMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    WlanSettingFailureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRetryMessageTextView = null;

    // Listeners are removed before the view fields are nulled, since afterwards the binding can no
    // longer reach the buttons.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
