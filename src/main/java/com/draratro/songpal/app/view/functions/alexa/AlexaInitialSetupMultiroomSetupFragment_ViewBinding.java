/*
 * Wires a multiroom-setup fragment to its layout. It stores the description text view in the
 * fragment and sends debounced clicks on two further views to onAlexaAppClick and onCloseClick.
 * Only this binding keeps those two views, so unbind can remove their listeners before it clears
 * the fragment's field.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaInitialSetupMultiroomSetupFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupMultiroomSetupFragment target;

  private View alexaAppView;

  private View closeView;

  public AlexaInitialSetupMultiroomSetupFragment_ViewBinding(final AlexaInitialSetupMultiroomSetupFragment target, View source) {
    this.target = target;

    target.mDescription = Utils.findRequiredViewAsType(source, 2131296639, "field 'mDescription'", TextView.class);
    // No field receives this view; it is looked up only so the listener can be attached to it.
    View view = Utils.findRequiredView(source, 2131296413, "method 'onAlexaAppClick'");
    this.alexaAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlexaAppClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296561, "method 'onCloseClick'");
    this.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupMultiroomSetupFragment target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.mDescription = null;
    this.alexaAppView.setOnClickListener(null);
    this.alexaAppView = null;
    this.closeView.setOnClickListener(null);
    this.closeView = null;
  }
}
