/*
 * Wires a yes button and a no button to the fragment's matching handlers through debounced click
 * listeners. No views are stored in the fragment, so unbind() only detaches the two listeners and
 * drops the target.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InformGhaSettingFragment_ViewBinding implements Unbinder {
  private InformGhaSettingFragment target;

  private View yesButtonView;

  private View noButtonView;

  public InformGhaSettingFragment_ViewBinding(final InformGhaSettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131297696, "method 'onClickYesButton'");
    yesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view must be a Button; otherwise castParam throws IllegalStateException
        // before the handler runs.
        target.onClickYesButton(Utils.castParam(v, "doClick", 0, "onClickYesButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, 2131297201, "method 'onClickNoButton'");
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNoButton(Utils.castParam(v, "doClick", 0, "onClickNoButton", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    // The field itself is checked and cleared here, since unbind() touches no fragment fields that
    // would need the old reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
  }
}
