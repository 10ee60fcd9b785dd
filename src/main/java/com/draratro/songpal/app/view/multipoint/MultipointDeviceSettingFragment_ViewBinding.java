/*
 * Stores six required views from a MultipointDeviceSettingFragment's layout in the fragment's
 * fields and routes clicks on the fab view to onClickFab. The fab is held only in fabView here,
 * never in the fragment, so the fragment reacts to it only through the callback. unbind clears the
 * six fields, then removes the fab listener, and throws if it is called a second time.
 */
package com.draratro.songpal.app.view.multipoint;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MultipointDeviceSettingFragment_ViewBinding implements Unbinder {
  private MultipointDeviceSettingFragment target;

  private View fabView;

  public MultipointDeviceSettingFragment_ViewBinding(
      final MultipointDeviceSettingFragment target, View source) {
    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mHistoryDeviceTitle = Utils.findRequiredViewAsType(source, R.id.history_device_title, "field 'mHistoryDeviceTitle'", TextView.class);
    target.mHistoryDeviceLayout = Utils.findRequiredViewAsType(source, R.id.history_device_layout, "field 'mHistoryDeviceLayout'", LinearLayout.class);
    // This is a plain findRequiredView with no cast, because the field is typed as View, so a view
    // of any class with this id fits.
    target.mScrollAdjustView = Utils.findRequiredView(source, R.id.scroll_adjust_view, "field 'mScrollAdjustView'");
    target.mAddDeviceButtonContainer = Utils.findRequiredViewAsType(source, R.id.add_device_button_container, "field 'mAddDeviceButtonContainer'", FrameLayout.class);
    target.mConnectingDeviceLayout = Utils.findRequiredViewAsType(source, R.id.connecting_device_layout, "field 'mConnectingDeviceLayout'", LinearLayout.class);
    View view;
    // The description names only the method, because this id has no matching field in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.fab, "method 'onClickFab'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFab();
      }
    });
  }

  @Override
  public void unbind() {
    MultipointDeviceSettingFragment target = this.target;
    // A null target means unbind has already run; throwing here stops a second pass before it
    // reaches the nulled fabView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescription = null;
    target.mHistoryDeviceTitle = null;
    target.mHistoryDeviceLayout = null;
    target.mScrollAdjustView = null;
    target.mAddDeviceButtonContainer = null;
    target.mConnectingDeviceLayout = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
