/*
 * Connects the welcome fragment to its layout: the four required views go into its fields, and the
 * cancel and next buttons get debouncing listeners that call its handlers. The button views are
 * kept only so unbind can detach their listeners. unbind clears the fields and listeners and
 * throws on a second call.
 */
package com.draratro.songpal.app.view.functions.sony360RA;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class Sony360RASetupWelcomeFragment_ViewBinding implements Unbinder {
  private Sony360RASetupWelcomeFragment target;

  private View cancelView;

  private View nextView;

  public Sony360RASetupWelcomeFragment_ViewBinding(final Sony360RASetupWelcomeFragment target,
      View source) {
    this.target = target;

    View view;
    target.mNeverShowCheckBoxArea = Utils.findRequiredViewAsType(source, R.id.neverShowCheckboxArea, "field 'mNeverShowCheckBoxArea'", LinearLayout.class);
    target.mNeverShowCheckbox = Utils.findRequiredViewAsType(source, R.id.neverShowCheckbox, "field 'mNeverShowCheckbox'", CheckBox.class);
    // The divider is assigned as a plain View, so no type check or cast is done.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClickCancelBtn'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancelBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onClickNextBtn'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextBtn();
      }
    });
  }

  @Override
  public void unbind() {
    Sony360RASetupWelcomeFragment target = this.target;
    // The target is cleared first, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNeverShowCheckBoxArea = null;
    target.mNeverShowCheckbox = null;
    target.mDivider = null;
    target.mScrollView = null;

    // Removing the listeners stops clicks after unbind from reaching the fragment, whose fields
    // are now null.
    cancelView.setOnClickListener(null);
    cancelView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
