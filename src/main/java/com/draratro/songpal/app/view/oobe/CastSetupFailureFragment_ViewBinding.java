/*
 * Routes clicks on oobe_btn_next in CastSetupFailureFragment's layout to onClickNext, passing the
 * clicked Button. No views are stored, so unbind only nulls target and detaches the one listener,
 * and a repeat call throws.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class CastSetupFailureFragment_ViewBinding implements Unbinder {
  private CastSetupFailureFragment target;

  private View nextView;

  public CastSetupFailureFragment_ViewBinding(final CastSetupFailureFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.oobe_btn_next, "method 'onClickNext'");
    // The fragment never receives this view in a field; nextView exists only so unbind can reach
    // it.
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext(Utils.castParam(v, "doClick", 0, "onClickNext", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
