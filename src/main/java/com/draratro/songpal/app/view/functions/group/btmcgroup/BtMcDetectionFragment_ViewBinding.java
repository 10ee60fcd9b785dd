/*
 * Stores the device image, title, device list and OK button from the inflated source view in the
 * fragment's fields. It sends OK and Cancel taps, with the tapped view, to onOkClicked and
 * onCancelClicked. Cancel is bound only to its handler, so the fragment has no Cancel field to set
 * or clear. Each lookup is required, so a missing view or a view of the wrong type fails in the
 * constructor. unbind nulls the four fields and detaches both listeners. It may run only once.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BtMcDetectionFragment_ViewBinding implements Unbinder {
  private BtMcDetectionFragment target;

  private View okBtnView;

  private View cancelBtnView;

  public BtMcDetectionFragment_ViewBinding(final BtMcDetectionFragment target, View source) {
    this.target = target;

    View view;
    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    // castView checks that the found view really is a Button before it is assigned; a different
    // widget at this id fails here.
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked(v);
      }
    });
    // The lookup is for the click handler only, so no castView is needed and no fragment field is
    // written.
    view = Utils.findRequiredView(source, 2131296518, "method 'onCancelClicked'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BtMcDetectionFragment target = this.target;
    // The guard makes unbind single-use; calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    // mCancelBtn is not listed because this binding never assigned it.
    target.mOkBtn = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
