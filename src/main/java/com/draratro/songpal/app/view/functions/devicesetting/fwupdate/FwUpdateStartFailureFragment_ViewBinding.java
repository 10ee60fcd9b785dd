/*
 * Binds the failure screen's error message label and an ok button whose debounced clicks reach the
 * fragment's ok handler; unbind() reverses both bindings and may run only once.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FwUpdateStartFailureFragment_ViewBinding implements Unbinder {
  private FwUpdateStartFailureFragment target;

  private View okView;

  public FwUpdateStartFailureFragment_ViewBinding(final FwUpdateStartFailureFragment target,
      View source) {
    this.target = target;

    View view;
    target.mErrorMessage = Utils.findRequiredViewAsType(source, 2131296734, "field 'mErrorMessage'", TextView.class);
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
    FwUpdateStartFailureFragment target = this.target;
    // Clearing target before the fields means a second unbind() throws here instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorMessage = null;

    // Setting the listener to null drops the anonymous listener, which holds the fragment.
    okView.setOnClickListener(null);
    okView = null;
  }
}
