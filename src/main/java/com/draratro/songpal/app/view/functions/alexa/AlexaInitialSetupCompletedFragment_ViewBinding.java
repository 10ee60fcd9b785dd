/*
 * Binds an AlexaInitialSetupCompletedFragment's scroll view, divider, call-out layout and done and
 * next buttons, and routes taps on the two buttons to onClickDoneButton and onClickNextButton.
 * Unbind nulls the fields, then detaches both listeners through the private copies of the button
 * views.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public class AlexaInitialSetupCompletedFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupCompletedFragment target;

  private View doneButtonView;

  private View nextButtonView;

  public AlexaInitialSetupCompletedFragment_ViewBinding(
      final AlexaInitialSetupCompletedFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // Plain findViewById returns null when the id is absent, so mContentsAreaDivider is optional
    // and the fragment must check it before use.
    target.mContentsAreaDivider = source.findViewById(2131296598);
    target.mCallOutLayout = Utils.findRequiredViewAsType(source, 2131296517, "field 'mCallOutLayout'", AlexaCallOutLayout.class);
    // The same view fills a field and gets a listener. findRequiredView fetches it once, castView
    // checks that it is a Button, and the untyped reference is kept for unbind.
    view = Utils.findRequiredView(source, 2131296695, "field 'mDoneBtn' and method 'onClickDoneButton'");
    target.mDoneBtn = Utils.castView(view, 2131296695, "field 'mDoneBtn'", Button.class);
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDoneButton();
      }
    });
    view = Utils.findRequiredView(source, 2131297197, "field 'mNextBtn' and method 'onClickNextButton'");
    target.mNextBtn = Utils.castView(view, 2131297197, "field 'mNextBtn'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextButton();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupCompletedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mContentsAreaDivider = null;
    target.mCallOutLayout = null;
    target.mDoneBtn = null;
    target.mNextBtn = null;

    // Listeners are removed through the saved references because the fragment's button fields were
    // already nulled above.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
