/*
 * Connects a SystemBtSettingGuideFragment to its view tree through ButterKnife. The constructor
 * looks up three required views by resource id, stores them in the fragment's fields, and attaches
 * a debounced click handler that forwards taps to onClickPrev. unbind reverses both steps and runs
 * once, after the constructor, when the fragment's view goes away.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemBtSettingGuideFragment_ViewBinding implements Unbinder {
  private SystemBtSettingGuideFragment target;

  /**
   * Kept only so unbind can detach the listener, whose anonymous class holds the captured target.
   */
  private View prevView;

  public SystemBtSettingGuideFragment_ViewBinding(final SystemBtSettingGuideFragment target,
      View source) {
    this.target = target;

    View view;
    target.mHelplink = Utils.findRequiredViewAsType(source, 2131296831, "field 'mHelplink'", TextView.class);
    target.mTxtBtSettingBack = Utils.findRequiredViewAsType(source, 2131296503, "field 'mTxtBtSettingBack'", TextView.class);
    target.mImageNavigationBack = Utils.findRequiredViewAsType(source, 2131297178, "field 'mImageNavigationBack'", ImageView.class);
    view = Utils.findRequiredView(source, 2131296489, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam passes the tapped view as a Button and throws IllegalStateException if it is
        // not one.
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    SystemBtSettingGuideFragment target = this.target;
    // target is cleared before the fields, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelplink = null;
    target.mTxtBtSettingBack = null;
    target.mImageNavigationBack = null;

    prevView.setOnClickListener(null);
    prevView = null;
  }
}
