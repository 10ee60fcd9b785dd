/*
 * Connects IACouponDialogFragment to its inflated layout. The constructor finds each view by id,
 * stores it in the fragment's field, and attaches debouncing click listeners that call
 * onAccentButton or onFlatButton. unbind() reverses this: it nulls the fragment's view fields and
 * detaches both listeners. It may run only once, since the target reference marks whether the
 * bindings are still live.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class IACouponDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second call is detected.
   */
  private IACouponDialogFragment target;

  /**
   * Held only so unbind() can remove its click listener.
   */
  private View accentButtonView;

  private View flatButtonView;

  public IACouponDialogFragment_ViewBinding(final IACouponDialogFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes binding fail immediately rather than leaving
    // a null field.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.coupon_tap_area, "field 'mAccentButton' and method 'onAccentButton'");
    target.mAccentButton = Utils.castView(view, R.id.coupon_tap_area, "field 'mAccentButton'", Button.class);
    accentButtonView = view;
    // The debouncing listener filters out rapid repeated taps before it forwards to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccentButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tap_area, "field 'mFlatButton' and method 'onFlatButton'");
    target.mFlatButton = Utils.castView(view, R.id.cancel_tap_area, "field 'mFlatButton'", Button.class);
    flatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlatButton();
      }
    });
  }

  @Override
  public void unbind() {
    IACouponDialogFragment target = this.target;
    // A second unbind() call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mWebView = null;
    target.mAccentButton = null;
    target.mFlatButton = null;

    // Detaching the listeners stops the views from calling into a fragment whose fields are
    // already null.
    accentButtonView.setOnClickListener(null);
    accentButtonView = null;
    flatButtonView.setOnClickListener(null);
    flatButtonView = null;
  }
}
