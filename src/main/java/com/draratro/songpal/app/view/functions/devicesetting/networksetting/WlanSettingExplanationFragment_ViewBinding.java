/*
 * Binds the explanation screen's two text labels, an image view, and cancel and next buttons,
 * forwarding each button's debounced clicks to the fragment's matching handler. The labels and
 * image are stored in the fragment; the buttons are kept only here so unbind() can detach their
 * listeners after clearing the three fragment fields.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.songpal.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WlanSettingExplanationFragment_ViewBinding implements Unbinder {
  private WlanSettingExplanationFragment target;

  private View cancelView;

  private View nextView;

  public WlanSettingExplanationFragment_ViewBinding(final WlanSettingExplanationFragment target,
      View source) {
    this.target = target;

    View view;
    // The two labels use the app's R.id.text and R.id.text2 resources while the other views use
    // numeric ids; a missing id makes the lookup throw IllegalStateException.
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTv1'", TextView.class);
    target.mTv2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mTv2'", TextView.class);
    target.mAnimImage = Utils.findRequiredViewAsType(source, 2131297232, "field 'mAnimImage'", ImageView.class);
    view = Utils.findRequiredView(source, 2131296522, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(Utils.castParam(v, "doClick", 0, "onClickCancel", 0, Button.class));
      }
    });
    // Reusing the local view variable is fine because each button is saved to its own field first.
    view = Utils.findRequiredView(source, 2131297198, "method 'onClickNext'");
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
    WlanSettingExplanationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTv1 = null;
    target.mTv2 = null;
    target.mAnimImage = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
