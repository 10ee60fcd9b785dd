/*
 * Stores the device image, title, device list and OK and Cancel buttons from the inflated source
 * view in the fragment's fields. Taps on the two buttons call onOkClicked and onCancelClicked with
 * no arguments, so the tapped view is dropped. The constructor needs each required view to be
 * present and of the right type, or it fails. unbind must run only once. It nulls all five fields
 * and detaches the two listeners that the constructor set.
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

public class PartyConnectCreationFragment_ViewBinding implements Unbinder {
  private PartyConnectCreationFragment target;

  /**
   * These references let unbind detach the listeners without depending on the fragment's fields,
   * which it clears first.
   */
  private View okBtnView;

  private View cancelBtnView;

  public PartyConnectCreationFragment_ViewBinding(final PartyConnectCreationFragment target,
      View source) {
    this.target = target;

    View view;
    target.mDeviceImage = Utils.findRequiredViewAsType(source, 2131296660, "field 'mDeviceImage'", ImageView.class);
    target.mTargetTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTargetTitle'", TextView.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mDeviceList'", RecyclerView.class);
    // A required lookup fails at once if the layout lacks this id, and the description names both
    // the field and the handler.
    view = Utils.findRequiredView(source, 2131297220, "field 'mOkBtn' and method 'onOkClicked'");
    target.mOkBtn = Utils.castView(view, 2131297220, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    // The debounced listener ignores a click that comes before the re-enable posted after the last
    // one, so repeated taps cannot queue extra onOkClicked calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The View argument v is ignored because the handler takes no parameter.
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, 2131296518, "field 'mCancelBtn' and method 'onCancelClicked'");
    target.mCancelBtn = Utils.castView(view, 2131296518, "field 'mCancelBtn'", Button.class);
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
    PartyConnectCreationFragment target = this.target;
    // Nulling target first marks the binding as spent, so a repeat call throws at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceImage = null;
    target.mTargetTitle = null;
    target.mDeviceList = null;
    target.mOkBtn = null;
    target.mCancelBtn = null;

    // Removing each listener drops the handler's captured fragment reference from the view.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
