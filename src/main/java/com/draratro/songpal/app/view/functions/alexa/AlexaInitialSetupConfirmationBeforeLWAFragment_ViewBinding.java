/*
 * Wires the fragment's annotated fields and click handlers to views in the inflated layout, and
 * undoes that wiring in unbind. The constructor looks up each required view by id, assigns the two
 * fields and attaches debounced click listeners that call back into the fragment. It keeps the two
 * clickable views so that unbind can detach their listeners.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AlexaInitialSetupConfirmationBeforeLWAFragment_ViewBinding implements Unbinder {
  private AlexaInitialSetupConfirmationBeforeLWAFragment target;

  private View viewBack;

  private View viewLoginWithAmazon;

  public AlexaInitialSetupConfirmationBeforeLWAFragment_ViewBinding(
      final AlexaInitialSetupConfirmationBeforeLWAFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field or method when the id is missing from
    // the layout.
    target.mContentsAreaDivider = Utils.findRequiredView(source, R.id.contents_area_divider, "field 'mContentsAreaDivider'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClickBackBtn'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_with_amazon, "method 'onClickLoginWithAmazonBtn'");
    viewLoginWithAmazon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLoginWithAmazonBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaInitialSetupConfirmationBeforeLWAFragment target = this.target;
    // A second unbind throws, which is why the fragment nulls its Unbinder after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentsAreaDivider = null;
    target.mScrollView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLoginWithAmazon.setOnClickListener(null);
    viewLoginWithAmazon = null;
  }
}
