/*
 * Binds the name and status text views of a MultipointHistoryDeviceCell. It also makes the device
 * name area both a stored RelativeLayout field and the click target that calls
 * onClickDeviceNamaArea. unbind clears the three fields and then the listener, and may run only
 * once.
 */
package com.draratro.songpal.app.view.multipoint;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MultipointHistoryDeviceCell_ViewBinding implements Unbinder {
  private MultipointHistoryDeviceCell target;

  private View deviceNameAreaView;

  public MultipointHistoryDeviceCell_ViewBinding(final MultipointHistoryDeviceCell target,
      View source) {
    this.target = target;

    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'mDeviceStatus'", TextView.class);
    // The description covers both the field and the method, so a missing device_name_area reports
    // both bindings in one error.
    View view = Utils.findRequiredView(source, R.id.device_name_area, "field 'mDeviceNameArea' and method 'onClickDeviceNamaArea'");
    target.mDeviceNameArea = Utils.castView(view, R.id.device_name_area, "field 'mDeviceNameArea'", RelativeLayout.class);
    deviceNameAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onClickDeviceNamaArea takes no arguments, so the handler gets no reference to the view
        // that was clicked.
        target.onClickDeviceNamaArea();
      }
    });
  }

  @Override
  public void unbind() {
    MultipointHistoryDeviceCell target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceName = null;
    target.mDeviceStatus = null;
    target.mDeviceNameArea = null;

    // Removing the listener stops a later click from calling into a cell whose fields are now
    // null.
    deviceNameAreaView.setOnClickListener(null);
    deviceNameAreaView = null;
  }
}
