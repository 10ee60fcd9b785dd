/*
 * Binds the password-entry fragment's views into its fields and sends taps on the previous and OK
 * buttons to its handlers. unbind undoes both steps. The constructor must run after the layout is
 * inflated, because every lookup here is required and throws when an id is missing from source.
 * The two button views are kept in this binding, not on the fragment, so that unbind can detach
 * their listeners.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class WlanSettingPasswordInputFragment_ViewBinding implements Unbinder {
  private WlanSettingPasswordInputFragment target;

  private View prevButton;

  private View okButton;

  /**
   * Looks up six required views and casts each to its field's type. It then installs debounced
   * click listeners, so a rapid double tap reaches the handler only once.
   */
  public WlanSettingPasswordInputFragment_ViewBinding(
          final WlanSettingPasswordInputFragment target, View source) {
    this.target = target;

    View view;
    target.mAp = Utils.findRequiredViewAsType(source, R.id.ap, "field 'mAp'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPasswordDispEnableCheckBox = Utils.findRequiredViewAsType(source, R.id.password_disp_enable, "field 'mPasswordDispEnableCheckBox'", CheckBox.class);
    target.mInputTV = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'mInputTV'", TextView.class);
    target.mSeepassTV = Utils.findRequiredViewAsType(source, R.id.see_pass_text, "field 'mSeepassTV'", TextView.class);
    target.mNeverSeeArea = Utils.findRequiredViewAsType(source, R.id.not_see_area, "field 'mNeverSeeArea'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.button_prev, "method 'onClickPrev'");
    prevButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam narrows the clicked view to Button before calling the handler, so the view at
        // button_prev must be a Button or the click throws instead of calling onClickPrev.
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk(Utils.castParam(v, "doClick", 0, "onClickOk", 0, Button.class));
      }
    });
  }

  /**
   * Clears target first, so a second call throws at the null check instead of nulling the fields
   * again. The fragment fields are released before the two listeners are detached through the
   * stored views.
   */
  @Override
  public void unbind() {
    WlanSettingPasswordInputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAp = null;
    target.mPassword = null;
    target.mPasswordDispEnableCheckBox = null;
    target.mInputTV = null;
    target.mSeepassTV = null;
    target.mNeverSeeArea = null;

    prevButton.setOnClickListener(null);
    prevButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
