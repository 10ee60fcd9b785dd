/*
 * Wires BtMcCreationFragment to its layout. The constructor finds the device image, title, device
 * list and OK button, casts them into the fragment's fields, and routes clicks on OK and Cancel to
 * the fragment's handlers through debouncing listeners. unbind nulls the four fields and the
 * stored target but leaves the click listeners on the views; a second unbind throws.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class BtMcCreationFragment_ViewBinding implements Unbinder {
  private BtMcCreationFragment target;

  public BtMcCreationFragment_ViewBinding(final BtMcCreationFragment target, View source) {
    this.target = target;


    View view;
    view = Utils.findRequiredView(source, R.id.deviceImage, "field 'mDeviceImage'");
    target.mDeviceImage = Utils.castView(view, R.id.deviceImage, "field 'mDeviceImage'", ImageView.class);

    view = Utils.findRequiredView(source, R.id.title, "field 'mTargetTitle'");
    target.mTargetTitle = Utils.castView(view, R.id.title, "field 'mTargetTitle'", TextView.class);

    view = Utils.findRequiredView(source, R.id.deviceList, "field 'mDeviceList'");
    target.mDeviceList = Utils.castView(view, R.id.deviceList, "field 'mDeviceList'", RecyclerView.class);

    // OK is both a field and a click source, so one lookup serves both, and the description names
    // both for the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, R.id.btn_ok, "field 'mOkBtn'", Button.class);
    // DebouncingOnClickListener ignores further clicks on bound views until a reset posted to the
    // main thread runs, so a double tap calls onOkClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOkClicked(clickedView);
      }
    });

    // Cancel is only a click source, so no field holds it.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BtMcCreationFragment target = this.target;
    // The target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;
  }
}
