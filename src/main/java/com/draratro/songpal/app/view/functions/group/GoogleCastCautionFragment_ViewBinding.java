/*
 * Connects the two buttons of GoogleCastCautionFragment's layout to its methods. The cast launch
 * button calls onCastLaunchButtonClick and the next button calls onNextButtonClick, each through a
 * debouncing listener.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.draratro.songpal.R;

public class GoogleCastCautionFragment_ViewBinding implements Unbinder {
  private GoogleCastCautionFragment target;

  public GoogleCastCautionFragment_ViewBinding(final GoogleCastCautionFragment target, View source) {
    this.target = target;


    View view;
    // Throws when the layout lacks the button.
    view = Utils.findRequiredView(source, R.id.cast_launch_button, "method 'onCastLaunchButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCastLaunchButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onNextButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    GoogleCastCautionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // There are no fields to clear, so unbind only drops the target, and a second call throws.
    this.target = null;

  }
}
