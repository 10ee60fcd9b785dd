package com.draratro.songpal.app.view.functions.group;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class GoogleCastCautionFragment$$ViewBinder<T extends GoogleCastCautionFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id, and the description names the handler
    // in that error.
    view = finder.findRequiredView(source, R.id.cast_launch_button, "method 'onCastLaunchButtonClick'");
    // Debouncing drops a click that arrives right after another, so the handler doesn't run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCastLaunchButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.next, "method 'onNextButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
  }

  /**
   * Nothing to release here: only listeners are set, and no fields of the target are assigned.
   */
  @Override
  public void unbind(T target) {
  }
}
