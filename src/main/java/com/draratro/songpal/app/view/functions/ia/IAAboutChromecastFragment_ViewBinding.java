/*
 * Stores the description label, accent button, divider and scroll view from the inflated source
 * view in the fragment's fields. It sends accent-button taps to onAccentButton and back-button
 * taps to onBackButton. The back button is bound only to its handler, with no field. Required
 * lookups fail if a view is missing, and typed lookups also fail on a mismatched type. unbind
 * nulls the four fields and both listeners, and it can run once.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IAAboutChromecastFragment_ViewBinding implements Unbinder {
  private IAAboutChromecastFragment target;

  private View accentButtonView;

  private View backButtonView;

  public IAAboutChromecastFragment_ViewBinding(final IAAboutChromecastFragment target,
      View source) {
    this.target = target;

    View view;
    target.mDescriptionLabel = Utils.findRequiredViewAsType(source, 2131296646, "field 'mDescriptionLabel'", TextView.class);
    // A single lookup feeds both the mAccentButton field and its click handler.
    view = Utils.findRequiredView(source, 2131296335, "field 'mAccentButton' and method 'onAccentButton'");
    target.mAccentButton = Utils.castView(view, 2131296335, "field 'mAccentButton'", Button.class);
    accentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccentButton();
      }
    });
    // The divider is taken as a plain View, so no type check is applied.
    target.mDivider = Utils.findRequiredView(source, 2131296688, "field 'mDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // The back button gets a handler only; the fragment stores no reference to it.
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
    IAAboutChromecastFragment target = this.target;
    // Calling unbind a second time throws here, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionLabel = null;
    target.mAccentButton = null;
    target.mDivider = null;
    target.mScrollView = null;

    // Each listener is detached before its reference is dropped, so the view stops holding the
    // handler and fragment.
    accentButtonView.setOnClickListener(null);
    accentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
