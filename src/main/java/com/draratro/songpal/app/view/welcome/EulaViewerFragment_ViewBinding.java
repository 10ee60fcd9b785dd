/*
 * Binds the EULA viewer fragment's web view, its agree, disagree and OK buttons, its forward, back
 * and reload buttons and its progress bar to the fragment's fields. OK, forward, back and reload
 * get debouncing click listeners, and each listener passes the clicked view, cast to the handler's
 * parameter type, to a fragment method. unbind nulls every field and can run only once per
 * binding.
 */
package com.draratro.songpal.app.view.welcome;

import android.view.View;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EulaViewerFragment_ViewBinding implements Unbinder {
  private EulaViewerFragment target;

  public EulaViewerFragment_ViewBinding(final EulaViewerFragment target, View source) {
    this.target = target;


    View view;
    // The ids are integer literals; they must match the ids in the fragment's layout, or the
    // lookup throws.
    view = Utils.findRequiredView(source, 2131689657, "field 'mEulaWebView'");
    target.mEulaWebView = Utils.castView(view, 2131689657, "field 'mEulaWebView'", WebView.class);
    // Agree and disagree are bound only as fields; no click handler is wired to them here.
    view = Utils.findRequiredView(source, 2131689660, "field 'mAgreeButton'");
    target.mAgreeButton = Utils.castView(view, 2131689660, "field 'mAgreeButton'", Button.class);
    view = Utils.findRequiredView(source, 2131689659, "field 'mDisagreeButton'");
    target.mDisagreeButton = Utils.castView(view, 2131689659, "field 'mDisagreeButton'", Button.class);
    view = Utils.findRequiredView(source, 2131689661, "field 'mOkButton' and method 'onOkClicked'");
    target.mOkButton = Utils.castView(view, 2131689661, "field 'mOkButton'", Button.class);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam checks that the clicked view is a Button before handing it on; any other view
        // type throws with a message naming doClick argument 0 and onOkClicked parameter 0.
        target.onOkClicked(
          Utils.castParam(p0, "doClick", 0, "onOkClicked", 0, android.widget.Button.class)
        );
      }
    });
    view = Utils.findRequiredView(source, 2131689664, "field 'mForeButton' and method 'onForePressed'");
    target.mForeButton = Utils.castView(view, 2131689664, "field 'mForeButton'", ImageButton.class);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The forward, back and reload handlers take the clicked ImageButton in the same way.
        target.onForePressed(
          Utils.castParam(p0, "doClick", 0, "onForePressed", 0, android.widget.ImageButton.class)
        );
      }
    });
    view = Utils.findRequiredView(source, 2131689663, "field 'mBackButton' and method 'onBackPresssed'");
    target.mBackButton = Utils.castView(view, 2131689663, "field 'mBackButton'", ImageButton.class);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The handler is called by its name as written, onBackPresssed, so renaming it in the
        // fragment means renaming it here as well.
        target.onBackPresssed(
          Utils.castParam(p0, "doClick", 0, "onBackPresssed", 0, android.widget.ImageButton.class)
        );
      }
    });
    view = Utils.findRequiredView(source, 2131689665, "field 'mReloadButton' and method 'onReloadPressed'");
    target.mReloadButton = Utils.castView(view, 2131689665, "field 'mReloadButton'", ImageButton.class);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onReloadPressed(
          Utils.castParam(p0, "doClick", 0, "onReloadPressed", 0, android.widget.ImageButton.class)
        );
      }
    });
    // The progress bar is only stored in a field; it gets no listener.
    view = Utils.findRequiredView(source, 2131689666, "field 'mProgress'");
    target.mProgress = Utils.castView(view, 2131689666, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EulaViewerFragment target = this.target;
    // Unbinding twice throws instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEulaWebView = null;
    target.mAgreeButton = null;
    target.mDisagreeButton = null;
    target.mOkButton = null;
    target.mForeButton = null;
    target.mBackButton = null;
    target.mReloadButton = null;
    target.mProgress = null;
  }
}
