/*
 * Binds WlanSetupFailureFragment. The retry message TextView is stored, and the cancel and OK
 * buttons forward debounced taps as Button arguments to onClickCancel and onClickOk. unbind nulls
 * the field, detaches both listeners and throws if the bindings were already cleared.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSetupFailureFragment_ViewBinding implements Unbinder {
  private WlanSetupFailureFragment target;

  private View cancelView;

  private View okView;

  public WlanSetupFailureFragment_ViewBinding(final WlanSetupFailureFragment target, View source) {
    this.target = target;

    View view;
    target.mRetryMessageTextView = Utils.findRequiredViewAsType(source, 2131297687, "field 'mRetryMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // A view with this id that is not a Button makes castParam throw when tapped, not at bind
        // time.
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
    WlanSetupFailureFragment target = this.target;
    // A repeat call finds target already null and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRetryMessageTextView = null;

    // Detaching the listener drops its captured fragment reference, so the view tree no longer
    // holds the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
