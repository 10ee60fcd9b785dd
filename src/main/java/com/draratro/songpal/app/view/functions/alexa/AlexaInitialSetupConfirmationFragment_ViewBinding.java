/*
 * Binds an AlexaInitialSetupConfirmationFragment whose divider and scroll fields are all optional.
 * Its cancel and next buttons are required and wired to onClickCancelBtn and onClickNextBtn.
 * Unbind clears the six fields and detaches both button listeners.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupConfirmationFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupConfirmationFragment target;

  private View cancelButtonView;

  private View nextButtonView;

  public AlexaInitialSetupConfirmationFragment_ViewBinding(
      final AlexaInitialSetupConfirmationFragment target, View source) {
    this.target = target;

    View view;
    // Neither findViewById nor findOptionalViewAsType throws on a missing id. Each of these six
    // fields stays null when the layout lacks its id, so the fragment has to null-check every one.
    target.mDivider = source.findViewById(2131296510);
    target.mScrollView = Utils.findOptionalViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    target.mDividerLeft = source.findViewById(2131296689);
    target.mDividerRight = source.findViewById(2131296690);
    target.mScrollLeft = Utils.findOptionalViewAsType(source, 2131297356, "field 'mScrollLeft'", ScrollView.class);
    target.mScrollRight = Utils.findOptionalViewAsType(source, 2131297357, "field 'mScrollRight'", ScrollView.class);
    // The buttons, unlike the fields above, use findRequiredView, so a layout without them fails
    // here with IllegalStateException.
    view = Utils.findRequiredView(source, 2131296518, "method 'onClickCancelBtn'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancelBtn();
      }
    });
    view = Utils.findRequiredView(source, 2131297195, "method 'onClickNextBtn'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupConfirmationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mScrollView = null;
    target.mDividerLeft = null;
    target.mDividerRight = null;
    target.mScrollLeft = null;
    target.mScrollRight = null;

    // These saved views cannot be null once the constructor has finished, so no check is needed
    // before removing the listeners.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
