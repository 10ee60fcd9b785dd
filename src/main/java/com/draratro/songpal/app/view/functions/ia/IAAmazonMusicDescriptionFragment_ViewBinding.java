/*
 * Gives the fragment its divider and scroll view from the inflated source view, and sends taps on
 * two views to onAccentButton and onBackButton. Both buttons are bound only to their handlers,
 * with no fields. So unbind clears just two fields and detaches two listeners. Required lookups
 * make the constructor fail if any of these views is missing.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IAAmazonMusicDescriptionFragment_ViewBinding implements Unbinder {
  private IAAmazonMusicDescriptionFragment target;

  private View accentButtonView;

  private View backButtonView;

  public IAAmazonMusicDescriptionFragment_ViewBinding(
      final IAAmazonMusicDescriptionFragment target, View source) {
    this.target = target;

    View view;
    target.mDivider = Utils.findRequiredView(source, 2131296688, "field 'mDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131297354, "field 'mScrollView'", ScrollView.class);
    // No field receives this view, so it is not cast and its type is not checked; any View with
    // this id will do.
    view = Utils.findRequiredView(source, 2131296335, "method 'onAccentButton'");
    accentButtonView = view;
    // The debounced listener drops a tap that arrives before its posted re-enable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccentButton();
      }
    });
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
    IAAmazonMusicDescriptionFragment target = this.target;
    // The binding is single-use; a repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mScrollView = null;

    // The listener holds the fragment, so it is detached to let the view release it.
    accentButtonView.setOnClickListener(null);
    accentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
