package com.draratro.songpal.app.view.welcome;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds the fragment's views by id and wires its click handlers. Field and method names must match
 * the annotated members.
 */
public class EulaViewerFragment$$ViewBinder<T extends EulaViewerFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so every view listed must exist in the layout.
    // The text names the field in that error.
    view = finder.findRequiredView(source, 2131689657, "field 'mEulaWebView'");
    target.mEulaWebView = finder.castView(view, 2131689657, "field 'mEulaWebView'");
    view = finder.findRequiredView(source, 2131689660, "field 'mAgreeButton'");
    target.mAgreeButton = finder.castView(view, 2131689660, "field 'mAgreeButton'");
    view = finder.findRequiredView(source, 2131689659, "field 'mDisagreeButton'");
    target.mDisagreeButton = finder.castView(view, 2131689659, "field 'mDisagreeButton'");
    view = finder.findRequiredView(source, 2131689661, "field 'mOkButton' and method 'onOkClicked'");
    target.mOkButton = finder.castView(view, 2131689661, "field 'mOkButton'");
    // DebouncingOnClickListener collapses rapid repeat clicks, so a quick double tap runs
    // onOkClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam converts the clicked view to the handler's parameter type.
        target.onOkClicked(
          finder.<android.widget.Button>castParam(p0, "doClick", 0, "onOkClicked", 0)
        );
      }
    });
    // Agree and Disagree get no listener. Only OK, fore, back and reload are clickable through
    // this binder.
    view = finder.findRequiredView(source, 2131689664, "field 'mForeButton' and method 'onForePressed'");
    target.mForeButton = finder.castView(view, 2131689664, "field 'mForeButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onForePressed(
          finder.<android.widget.ImageButton>castParam(p0, "doClick", 0, "onForePressed", 0)
        );
      }
    });
    view = finder.findRequiredView(source, 2131689663, "field 'mBackButton' and method 'onBackPresssed'");
    target.mBackButton = finder.castView(view, 2131689663, "field 'mBackButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackPresssed(
          finder.<android.widget.ImageButton>castParam(p0, "doClick", 0, "onBackPresssed", 0)
        );
      }
    });
    view = finder.findRequiredView(source, 2131689665, "field 'mReloadButton' and method 'onReloadPressed'");
    target.mReloadButton = finder.castView(view, 2131689665, "field 'mReloadButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onReloadPressed(
          finder.<android.widget.ImageButton>castParam(p0, "doClick", 0, "onReloadPressed", 0)
        );
      }
    });
    view = finder.findRequiredView(source, 2131689666, "field 'mProgress'");
    target.mProgress = finder.castView(view, 2131689666, "field 'mProgress'");
  }

  /**
   * Sets every bound field to null, so fragment code running after unbind must check for null.
   */
  @Override public void unbind(T target) {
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
