/*
 * Binds a group-setup-completed fragment by filling in its description, left and right scroll
 * views, left and right dividers and next button. It hooks debounced clicks on the next button to
 * onNextClick and clicks on a further view to onAlexaClick. unbind clears all six fields, removes
 * both listeners and throws on a second call.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaMRMCreateGroupSetupCompletedFragment_ViewBinding implements Unbinder {
  private AlexaMRMCreateGroupSetupCompletedFragment target;

  private View nextButtonView;

  private View alexaView;

  public AlexaMRMCreateGroupSetupCompletedFragment_ViewBinding(final AlexaMRMCreateGroupSetupCompletedFragment target, View source) {
    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, 2131296639, "field 'mDescription'", TextView.class);
    // The paired scroll views and dividers are optional and may each be null when the layout lacks
    // them. The description and next button are different: if either is missing, the constructor
    // throws IllegalStateException.
    target.mScrollViewLeft = Utils.findOptionalViewAsType(source, 2131297361, "field 'mScrollViewLeft'", ScrollView.class);
    target.mScrollViewRight = Utils.findOptionalViewAsType(source, 2131297362, "field 'mScrollViewRight'", ScrollView.class);
    target.mDividerLeft = source.findViewById(2131296689);
    target.mDividerRight = source.findViewById(2131296690);
    View view = Utils.findRequiredView(source, 2131297196, "field 'mNextButton' and method 'onNextClick'");
    target.mNextButton = Utils.castView(view, 2131297196, "field 'mNextButton'", Button.class);
    this.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    // This view is kept only so the onAlexaClick listener can be attached and later removed; no
    // fragment field receives it.
    view = Utils.findRequiredView(source, 2131297229, "method 'onAlexaClick'");
    this.alexaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlexaClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaMRMCreateGroupSetupCompletedFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mDescription = null;
    target.mScrollViewLeft = null;
    target.mScrollViewRight = null;
    target.mDividerLeft = null;
    target.mDividerRight = null;
    target.mNextButton = null;
    this.nextButtonView.setOnClickListener(null);
    this.nextButtonView = null;
    this.alexaView.setOnClickListener(null);
    this.alexaView = null;
  }
}
