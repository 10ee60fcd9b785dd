/*
 * Attaches a things-to-try fragment to its layout by writing five text and scroll views and a
 * divider into the fragment's fields. Clicks on two buttons, one for "works well" and one for
 * "does not work", are forwarded to the fragment. Every lookup here is required, so a layout that
 * lacks any of these ids makes the constructor throw IllegalStateException before the fragment can
 * use it. unbind reverses all of this, nulling the six fields and detaching both listeners, and it
 * throws if called twice.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupThingsToTryFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupThingsToTryFragment target;

  private View workWellButtonView;

  private View doNotWorkButtonView;

  public AlexaInitialSetupThingsToTryFragment_ViewBinding(final AlexaInitialSetupThingsToTryFragment target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    target.mAlexaAppTextView = Utils.findRequiredViewAsType(source, 2131296412, "field 'mAlexaAppTextView'", TextView.class);
    target.mTryPhrase = Utils.findRequiredViewAsType(source, 2131297602, "field 'mTryPhrase'", TextView.class);
    target.mInstruction = Utils.findRequiredViewAsType(source, 2131296901, "field 'mInstruction'", TextView.class);
    // mExplanation uses the same id that the language-selection binding uses for its description.
    // Lookups search only within source, so each fragment gets the view from its own layout.
    target.mExplanation = Utils.findRequiredViewAsType(source, 2131296745, "field 'mExplanation'", TextView.class);
    target.mContentsAreaDivider = Utils.findRequiredView(source, 2131296598, "field 'mContentsAreaDivider'");
    View view = Utils.findRequiredView(source, 2131297690, "method 'onWorkWellBtnClick'");
    this.workWellButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWorkWellBtnClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296694, "method 'onDoNotWorkBtnClick'");
    this.doNotWorkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoNotWorkBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupThingsToTryFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mScrollView = null;
    target.mAlexaAppTextView = null;
    target.mTryPhrase = null;
    target.mInstruction = null;
    target.mExplanation = null;
    target.mContentsAreaDivider = null;
    this.workWellButtonView.setOnClickListener(null);
    this.workWellButtonView = null;
    this.doNotWorkButtonView.setOnClickListener(null);
    this.doNotWorkButtonView = null;
  }
}
