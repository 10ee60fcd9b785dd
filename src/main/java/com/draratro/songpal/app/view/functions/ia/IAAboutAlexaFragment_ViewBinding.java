/*
 * Stores seven views from the inflated source view in the fragment: two labels, an image, the
 * callout layout, the accent button, a divider and a scroll view. It sends accent-button taps to
 * onAccentButton and back-button taps to onBackButton. The back button is bound only to its
 * handler, so it has no field. Any missing or wrongly typed required view makes the constructor
 * fail. unbind clears all seven fields and both listeners. It may run only once.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public class IAAboutAlexaFragment_ViewBinding implements Unbinder {
  private IAAboutAlexaFragment target;

  private View accentButtonView;

  private View backButtonView;

  public IAAboutAlexaFragment_ViewBinding(final IAAboutAlexaFragment target, View source) {
    this.target = target;

    View view;
    target.mDescriptionLabel = Utils.findRequiredViewAsType(source, 2131296646, "field 'mDescriptionLabel'", TextView.class);
    target.mDescriptionImage = Utils.findRequiredViewAsType(source, 2131296645, "field 'mDescriptionImage'", ImageView.class);
    target.mMessageLabel = Utils.findRequiredViewAsType(source, 2131297052, "field 'mMessageLabel'", TextView.class);
    // The expected type here is the app's own AlexaCallOutLayout, so a plain ViewGroup at this id
    // would fail the type check.
    target.mAlexaCallOutLayout = Utils.findRequiredViewAsType(source, 2131296517, "field 'mAlexaCallOutLayout'", AlexaCallOutLayout.class);
    view = Utils.findRequiredView(source, 2131296335, "field 'mAccentButton' and method 'onAccentButton'");
    target.mAccentButton = Utils.castView(view, 2131296335, "field 'mAccentButton'", Button.class);
    accentButtonView = view;
    // The debounced listener drops a tap that arrives before its posted re-enable, so
    // onAccentButton runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccentButton();
      }
    });
    // findRequiredView does no type check, so any View is accepted as the divider.
    target.mDivider = Utils.findRequiredView(source, 2131296688, "field 'mDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // The back button is looked up only for its handler; no field receives it, and unbind clears
    // only its listener.
    view = Utils.findRequiredView(source, 2131296443, "method 'onBackButton'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    IAAboutAlexaFragment target = this.target;
    // The first unbind clears target; any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionLabel = null;
    target.mDescriptionImage = null;
    target.mMessageLabel = null;
    target.mAlexaCallOutLayout = null;
    target.mAccentButton = null;
    target.mDivider = null;
    target.mScrollView = null;

    // The listeners captured the fragment, so detaching them lets the views drop that reference.
    accentButtonView.setOnClickListener(null);
    accentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
