/*
 * Attaches a MultipointConnectingDeviceCell to its row views. Several text and image views and the
 * name area are looked up as required views and stored in the cell's fields. The option menu
 * button is both stored and wired to onClickOptionMenuButton. Any missing id makes the constructor
 * throw. unbind nulls every stored field, then detaches the button's listener, and may run only
 * once.
 */
package com.draratro.songpal.app.view.multipoint;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MultipointConnectingDeviceCell_ViewBinding implements Unbinder {
  private MultipointConnectingDeviceCell target;

  /**
   * This is the same view object as target.mOptionMenuButton, held here so unbind can still remove
   * the listener after the cell's field has been cleared.
   */
  private View optionMenuButtonView;

  public MultipointConnectingDeviceCell_ViewBinding(final MultipointConnectingDeviceCell target,
      View source) {
    this.target = target;

    target.mNumIconImage = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'mNumIconImage'", ImageView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceNameNotConnected = Utils.findRequiredViewAsType(source, R.id.device_name_not_connected, "field 'mDeviceNameNotConnected'", TextView.class);
    target.mDeviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'mDeviceStatus'", TextView.class);
    target.mPlayingIcon = Utils.findRequiredViewAsType(source, R.id.playing_icon, "field 'mPlayingIcon'", ImageView.class);
    // One lookup feeds both the field and the click handler. The description names both, so an
    // error message shows which binding needed the id.
    View view = Utils.findRequiredView(source, R.id.option_menu_button, "field 'mOptionMenuButton' and method 'onClickOptionMenuButton'");
    // castView does no new lookup; it checks that the view found above is a RelativeLayout and
    // throws if the layout uses another type.
    target.mOptionMenuButton = Utils.castView(view, R.id.option_menu_button, "field 'mOptionMenuButton'", RelativeLayout.class);
    optionMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOptionMenuButton();
      }
    });
    target.mDeviceNameArea = Utils.findRequiredViewAsType(source, R.id.device_name_area, "field 'mDeviceNameArea'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MultipointConnectingDeviceCell target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumIconImage = null;
    target.mDeviceName = null;
    target.mDeviceNameNotConnected = null;
    target.mDeviceStatus = null;
    target.mPlayingIcon = null;
    // The cell's field is cleared before the listener is removed below; the local
    // optionMenuButtonView still reaches the view.
    target.mOptionMenuButton = null;
    target.mDeviceNameArea = null;

    optionMenuButtonView.setOnClickListener(null);
    optionMenuButtonView = null;
  }
}
