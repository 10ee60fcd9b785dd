/*
 * Binds a BtBcDetectionFragment's device image, title, device list and OK button, and connects
 * debounced OK and cancel clicks to onOkClicked and onCancelClicked. It uses the same ids as the
 * creation screen, but the cancel button is wired only to its handler and given no fragment field.
 * The saved button views let unbind detach the listeners after clearing the fields.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BtBcDetectionFragment_ViewBinding implements Unbinder {
  private BtBcDetectionFragment target;

  private View okButtonView;
  /**
   * The only reference to the cancel button; without it the listener could not be removed in
   * unbind.
   */
  private View cancelButtonView;

  public BtBcDetectionFragment_ViewBinding(final BtBcDetectionFragment target, View source) {
    this.target = target;

    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClicked(clicked);
      }
    });
    // No type check is made for this view, since only setOnClickListener is needed on it.
    view = Utils.findRequiredView(source, 2131296518, "method 'onCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BtBcDetectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    // Four fields are cleared; there is no cancel field to null.
    target.mOkBtn = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
