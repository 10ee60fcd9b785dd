/*
 * Binds the disconnected screen's link label and a cancel button whose debounced clicks call the
 * fragment's cancel handler with the button. unbind() clears the label, detaches the listener and
 * allows only one call.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSettingApDisconnectedFragment_ViewBinding implements Unbinder {
  private WlanSettingApDisconnectedFragment target;

  private View cancelView;

  public WlanSettingApDisconnectedFragment_ViewBinding(
      final WlanSettingApDisconnectedFragment target, View source) {
    this.target = target;

    View view;
    target.mLinkText = Utils.findRequiredViewAsType(source, 2131297681, "field 'mLinkText'", TextView.class);
    // The cancel button is kept only in this binding, in cancelView, because unbind() needs it to
    // remove the listener later.
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(Utils.castParam(v, "doClick", 0, "onClickCancel", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the fragment reachable so its field can still be cleared after the target
    // field is nulled.
    WlanSettingApDisconnectedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinkText = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
