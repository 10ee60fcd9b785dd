/*
 * Connects taps on bt_setting_button to the fragment's onClickBtSettingButton and undoes that on
 * unbind. The fragment receives no view fields.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class NeedConnectOsSettingFragment_ViewBinding implements Unbinder {
  private NeedConnectOsSettingFragment target;

  private View btSettingButton;

  public NeedConnectOsSettingFragment_ViewBinding(final NeedConnectOsSettingFragment target,
                                                  View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_setting_button, "method 'onClickBtSettingButton'");
    btSettingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the constructor's final target parameter rather than the field, so
        // it keeps calling the fragment until unbind removes the listener.
        target.onClickBtSettingButton();
      }
    });
  }

  /**
   * Works on the field directly; the null check makes a second call throw before the button's
   * listener is touched.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btSettingButton.setOnClickListener(null);
    btSettingButton = null;
  }
}
