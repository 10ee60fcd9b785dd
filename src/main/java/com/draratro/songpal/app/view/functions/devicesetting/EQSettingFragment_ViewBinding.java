/*
 * Connects an EQSettingFragment to its layout. The constructor stores the spinner text view in the
 * fragment and sends clicks on the undo view to onUndoButtonClick, which receives the clicked view
 * cast to Button. unbind is allowed once and clears both the field and the listener.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EQSettingFragment_ViewBinding implements Unbinder {
  private EQSettingFragment target;

  private View undoButtonView;

  public EQSettingFragment_ViewBinding(final EQSettingFragment target, View source) {
    this.target = target;

    View view;
    target.mSpinnerText = Utils.findRequiredViewAsType(source, 2131297288, "field 'mSpinnerText'", TextView.class);
    view = Utils.findRequiredView(source, 2131296732, "method 'onUndoButtonClick'");
    undoButtonView = view;
    // The debouncing listener filters rapid repeat clicks, so one tap does not run the undo
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUndoButtonClick(Utils.castParam(clickedView, "doClick", 0, "onUndoButtonClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    EQSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpinnerText = null;

    undoButtonView.setOnClickListener(null);
    undoButtonView = null;
  }
}
