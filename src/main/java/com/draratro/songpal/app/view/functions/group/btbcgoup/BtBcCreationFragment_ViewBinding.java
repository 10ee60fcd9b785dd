/*
 * Binds the device image, title, device list and OK and cancel buttons of a BtBcCreationFragment,
 * and sends debounced button clicks to onOkClicked and onCancelClicked. Both buttons are given to
 * the fragment as Button fields and also held here, so unbind can null the five fragment fields
 * and then detach both click listeners. Binding happens once in the constructor; unbind may
 * succeed once afterwards.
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

public class BtBcCreationFragment_ViewBinding implements Unbinder {
  private BtBcCreationFragment target;

  private View okButtonView;
  private View cancelButtonView;

  public BtBcCreationFragment_ViewBinding(final BtBcCreationFragment target, View source) {
    this.target = target;

    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    // castView checks that the view found above is a Button; any other type stops construction
    // with the quoted field description in the error.
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okButtonView = view;
    // The debouncing listener ignores a further tap that arrives before the previous one has been
    // handled, so a double tap does not run onOkClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, 2131296518, "field 'mCancelBtn' and method 'onCancelClicked'");
    // The cancel button is also stored on the fragment here, which is why unbind nulls mCancelBtn
    // as well.
    target.mCancelBtn = Utils.castView(view, 2131296518, "field 'mCancelBtn'", Button.class);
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
    BtBcCreationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;
    target.mCancelBtn = null;

    // Detached through the saved views because the fragment's button fields were nulled just
    // above.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
