/*
 * Connects a MultipointAddDeviceFragment to its layout. The description text and the device image
 * go into the fragment's fields, and clicks on the help link button go to onClickHelpLink. unbind
 * reverses both steps: afterwards the fragment's fields are null and the button no longer calls
 * back into it, and a second unbind throws.
 */
package com.draratro.songpal.app.view.multipoint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MultipointAddDeviceFragment_ViewBinding implements Unbinder {
  private MultipointAddDeviceFragment target;

  /**
   * Kept only so unbind can detach the click listener; the fragment itself never gets a field for
   * this button.
   */
  private View helpLinkView;

  public MultipointAddDeviceFragment_ViewBinding(final MultipointAddDeviceFragment target, View source) {
    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDeviceImage = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'mDeviceImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.help_link_button, "method 'onClickHelpLink'");
    helpLinkView = view;
    // A debouncing listener suppresses rapid repeated clicks, so a quick double tap calls
    // onClickHelpLink once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHelpLink();
      }
    });
  }

  @Override
  public void unbind() {
    MultipointAddDeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescription = null;
    target.mDeviceImage = null;

    helpLinkView.setOnClickListener(null);
    helpLinkView = null;
  }
}
