/*
 * Fills seven fields of WlanSetupPasswordInputFragment: an access-point label, the password
 * EditText, two CheckBoxes and their labels. It also hooks the prev and OK buttons to onClickPrev
 * and onClickOk through debounced listeners. Every lookup is required, so a missing id throws
 * IllegalStateException from the constructor and leaves the fragment bound only up to that view.
 * unbind clears all seven fields and both listeners in one pass, and calling it twice throws.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSetupPasswordInputFragment_ViewBinding implements Unbinder {
  private WlanSetupPasswordInputFragment target;

  private View prevView;

  private View okView;

  public WlanSetupPasswordInputFragment_ViewBinding(
      final WlanSetupPasswordInputFragment target, View source) {
    this.target = target;

    View view;
    // Each typed lookup both finds the view and checks its class; a wrong type throws with the
    // quoted field name in the message.
    target.mAp = Utils.findRequiredViewAsType(source, 2131296257, "field 'mAp'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, 2131297245, "field 'mPassword'", EditText.class);
    target.mPasswordDispEnableCheckBox = Utils.findRequiredViewAsType(source, 2131297398, "field 'mPasswordDispEnableCheckBox'", CheckBox.class);
    target.mInputTV = Utils.findRequiredViewAsType(source, 2131296304, "field 'mInputTV'", TextView.class);
    target.mSeepassTV = Utils.findRequiredViewAsType(source, 2131297396, "field 'mSeepassTV'", TextView.class);
    target.mDontDispThisCheckBox = Utils.findRequiredViewAsType(source, 2131296296, "field 'mDontDispThisCheckBox'", CheckBox.class);
    target.mDontDispThisTV = Utils.findRequiredViewAsType(source, 2131296298, "field 'mDontDispThisTV'", TextView.class);
    view = Utils.findRequiredView(source, 2131297291, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view reaches onClickPrev as a Button; any other type throws
        // IllegalStateException at tap time.
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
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
    // Copied to a local so the field can be nulled first while the rest of unbind still reaches
    // the fragment.
    WlanSetupPasswordInputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAp = null;
    target.mPassword = null;
    target.mPasswordDispEnableCheckBox = null;
    target.mInputTV = null;
    target.mSeepassTV = null;
    target.mDontDispThisCheckBox = null;
    target.mDontDispThisTV = null;

    // Listeners are kept only in these two fields, so unbind needs them to remove the handlers
    // that reference the fragment.
    prevView.setOnClickListener(null);
    prevView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
