/*
 * Connects IASetupWelcomeFragment to its layout. The constructor assigns the never-show checkbox,
 * its area, a divider and the scroll view to the fragment's fields, and attaches debouncing
 * listeners for the cancel and next buttons. unbind() nulls those fields and detaches both
 * listeners, and may run only once.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class IASetupWelcomeFragment_ViewBinding implements Unbinder {
  private IASetupWelcomeFragment target;

  private View cancelButtonView;

  private View nextButtonView;

  public IASetupWelcomeFragment_ViewBinding(final IASetupWelcomeFragment target, View source) {
    this.target = target;

    View view;
    target.mNeverShowCheckBoxArea = Utils.findRequiredViewAsType(source, R.id.never_show_checkbox_area, "field 'mNeverShowCheckBoxArea'", LinearLayout.class);
    target.mNeverShowCheckbox = Utils.findRequiredViewAsType(source, R.id.never_show_checkbox, "field 'mNeverShowCheckbox'", CheckBox.class);
    // The divider is bound as a plain View, with no cast.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // The cancel and next buttons get no fields. The references kept here exist only for detaching
    // their listeners in unbind().
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onClickCancelBtn'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onClickNextBtn'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNextBtn();
      }
    });
  }

  @Override
  public void unbind() {
    IASetupWelcomeFragment target = this.target;
    // A second unbind() call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNeverShowCheckBoxArea = null;
    target.mNeverShowCheckbox = null;
    target.mDivider = null;
    target.mScrollView = null;

    // Once detached, the buttons no longer call into the fragment after unbinding.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
