/*
 * Routes clicks on the ok button of CastSetupConfirmationFragment to onClickOk, with the clicked
 * view cast to Button. No view is stored in the fragment, so unbind only clears target and the
 * listener, and it throws if they were already cleared.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class CastSetupConfirmationFragment_ViewBinding implements Unbinder {
  private CastSetupConfirmationFragment target;

  private View okView;

  public CastSetupConfirmationFragment_ViewBinding(final CastSetupConfirmationFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ok, "method 'onClickOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // findRequiredView does not check the view's type, so if ok is not a Button, castParam
        // throws on the first click rather than at bind time.
        target.onClickOk(Utils.castParam(v, "doClick", 0, "onClickOk", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
