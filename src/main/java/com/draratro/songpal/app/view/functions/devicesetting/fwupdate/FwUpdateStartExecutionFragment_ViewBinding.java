/*
 * Binds two text labels and an ok button of the update start screen. The button's debounced clicks
 * go to the fragment's ok handler until unbind() clears the labels, detaches the listener and
 * drops the target.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateStartExecutionFragment_ViewBinding implements Unbinder {
  private FwUpdateStartExecutionFragment target;

  private View okView;

  public FwUpdateStartExecutionFragment_ViewBinding(final FwUpdateStartExecutionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTV1 = Utils.findRequiredViewAsType(source, 2131296793, "field 'mTV1'", TextView.class);
    target.mTV2 = Utils.findRequiredViewAsType(source, 2131296794, "field 'mTV2'", TextView.class);
    // Only a View is needed here, since this button is not stored in the fragment; the handler's
    // Button argument is checked at click time by castParam.
    view = Utils.findRequiredView(source, 2131297221, "method 'onClickOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk(Utils.castParam(v, "doClick", 0, "onClickOk", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FwUpdateStartExecutionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTV1 = null;
    target.mTV2 = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
