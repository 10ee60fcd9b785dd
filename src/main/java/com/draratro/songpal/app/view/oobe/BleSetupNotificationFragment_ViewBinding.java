/*
 * Gives BleSetupNotificationFragment its help link and info text views and routes the button with
 * id prev to onClickPrev, passing the clicked view as a Button. There is no next button here.
 * unbind clears both fields and the listener, and throws if it is called twice.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BleSetupNotificationFragment_ViewBinding implements Unbinder {
  private BleSetupNotificationFragment target;

  private View prevView;

  public BleSetupNotificationFragment_ViewBinding(final BleSetupNotificationFragment target,
      View source) {
    this.target = target;

    target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
    // mTxtvInfo is filled from notification_info, not txtv_info as in the other BLE setup
    // bindings, so a search for txtv_info will not find this use.
    target.mTxtvInfo = Utils.findRequiredViewAsType(source, R.id.notification_info, "field 'mTxtvInfo'", TextView.class);
    View view;
    // A layout with no view whose id is prev makes the constructor throw, with onClickPrev named
    // in the message.
    view = Utils.findRequiredView(source, R.id.prev, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    BleSetupNotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelplink = null;
    target.mTxtvInfo = null;

    prevView.setOnClickListener(null);
    prevView = null;
  }
}
