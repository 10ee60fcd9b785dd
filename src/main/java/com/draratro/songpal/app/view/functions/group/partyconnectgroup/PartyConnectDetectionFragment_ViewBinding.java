/*
 * Stores the device image, title, device list and OK button from the inflated source view in the
 * fragment's fields. OK and Cancel taps call onOkClicked and onCancelClicked with no arguments.
 * Cancel is bound only to its handler, with no field. Required lookups make the constructor fail
 * if a view is missing or has the wrong type. unbind clears four fields and both listeners, and it
 * may run only once.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PartyConnectDetectionFragment_ViewBinding implements Unbinder {
  private PartyConnectDetectionFragment target;

  private View okBtnView;

  private View cancelBtnView;

  public PartyConnectDetectionFragment_ViewBinding(final PartyConnectDetectionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    // The debouncing wrapper drops clicks that arrive before its posted re-enable, which stops a
    // double tap from confirming twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked();
      }
    });
    // The lookup is for the handler only, so the fragment gets no Cancel field and unbind has none
    // to clear.
    view = Utils.findRequiredView(source, 2131296518, "method 'onCancelClicked'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PartyConnectDetectionFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;

    // The views may live longer than the fragment, so their listeners, which capture it, are
    // removed.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
