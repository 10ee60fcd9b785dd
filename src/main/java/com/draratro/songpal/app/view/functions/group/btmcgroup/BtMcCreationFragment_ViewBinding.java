/*
 * Looks up the device image, title, device list and OK and Cancel buttons in the inflated source
 * view and stores them in the fragment's fields, then sends taps on both buttons to onOkClicked
 * and onCancelClicked along with the tapped view. The constructor needs a fully inflated layout,
 * because every lookup is required and fails on a missing or mistyped view. unbind undoes this
 * once: it nulls the fields and detaches both listeners.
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

public class BtMcCreationFragment_ViewBinding implements Unbinder {
  private BtMcCreationFragment target;

  /**
   * Kept apart from target.mOkBtn so unbind can still reach the view to detach its listener after
   * it has nulled the fragment's field.
   */
  private View okBtnView;

  private View cancelBtnView;

  public BtMcCreationFragment_ViewBinding(final BtMcCreationFragment target, View source) {
    this.target = target;

    View view;
    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    // One lookup serves both the field and the click handler, and the description names both so a
    // failure message points at each use.
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    // The debouncing listener drops a click that arrives before the re-enable posted after the
    // previous click, so a fast double tap calls onOkClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131296518, "field 'mCancelBtn' and method 'onCancelClicked'");
    target.mCancelBtn = Utils.castView(view, 2131296518, "field 'mCancelBtn'", Button.class);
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
    BtMcCreationFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;
    target.mCancelBtn = null;

    // Removing the listeners frees the anonymous handlers, which hold the fragment, from the views
    // that keep them.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
