/*
 * Binds WlanSetupCompletionFragment's two message TextViews and an OK button from the given view
 * tree, and routes debounced taps on the button to onClickOk. unbind clears both fields and the
 * listener, and throws if called again.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSetupCompletionFragment_ViewBinding implements Unbinder {
  private WlanSetupCompletionFragment target;

  private View okView;

  public WlanSetupCompletionFragment_ViewBinding(final WlanSetupCompletionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mMsgWifiShare = Utils.findRequiredViewAsType(source, 2131297686, "field 'mMsgWifiShare'", TextView.class);
    target.mMsgGoogleCast = Utils.findRequiredViewAsType(source, 2131297685, "field 'mMsgGoogleCast'", TextView.class);
    // findRequiredView throws IllegalStateException when the id is absent, so a layout without
    // this button fails at bind time, not on tap.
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
    WlanSetupCompletionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMsgWifiShare = null;
    target.mMsgGoogleCast = null;

    // Removing the listener drops the fragment reference captured by the anonymous class.
    okView.setOnClickListener(null);
    okView = null;
  }
}
