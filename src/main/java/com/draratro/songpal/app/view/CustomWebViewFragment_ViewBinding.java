/*
 * Looks up the web view, progress bar and the reload, forward and back buttons in a fragment's
 * inflated layout and stores them in the fragment's fields, then clears those fields on unbind.
 * The constructor does every lookup at once, so each id must exist in source with the stated
 * widget type or construction fails with an exception.
 */
package com.draratro.songpal.app.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CustomWebViewFragment_ViewBinding implements Unbinder {
  private CustomWebViewFragment target;

  public CustomWebViewFragment_ViewBinding(CustomWebViewFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mReloadButton = Utils.findRequiredViewAsType(source, R.id.reload, "field 'mReloadButton'", ImageButton.class);
    target.mForeButton = Utils.findRequiredViewAsType(source, R.id.fore, "field 'mForeButton'", ImageButton.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBackButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CustomWebViewFragment target = this.target;
    // Unbind may run only once: the first call sets target to null, so any repeat call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgress = null;
    target.mReloadButton = null;
    target.mForeButton = null;
    target.mBackButton = null;
  }
}
