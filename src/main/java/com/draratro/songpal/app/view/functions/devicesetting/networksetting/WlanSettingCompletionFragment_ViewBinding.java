/*
 * Binds the completion screen's text label and an ok button whose debounced clicks call the
 * fragment's ok handler with the clicked Button; unbind() clears the label and removes the
 * listener.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSettingCompletionFragment_ViewBinding implements Unbinder {
  private WlanSettingCompletionFragment target;

  private View okView;

  public WlanSettingCompletionFragment_ViewBinding(final WlanSettingCompletionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTv = Utils.findRequiredViewAsType(source, 2131297685, "field 'mTv'", TextView.class);
    view = Utils.findRequiredView(source, 2131297221, "method 'onClickOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam throws IllegalStateException if the clicked view is not a Button, so the
        // handler never sees another view type.
        target.onClickOk(Utils.castParam(v, "doClick", 0, "onClickOk", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    WlanSettingCompletionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTv = null;

    // Removing the listener breaks the button's link to the anonymous listener and, through it, to
    // the fragment.
    okView.setOnClickListener(null);
    okView = null;
  }
}
