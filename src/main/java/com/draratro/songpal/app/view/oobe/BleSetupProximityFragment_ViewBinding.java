/*
 * Binds BleSetupProximityFragment's help link, info text and proximity image and sends clicks on
 * the prev button to onClickPrev, with the view cast to Button. Every lookup is required, so a
 * layout missing any of the four ids fails at construction. unbind clears the three fields, then
 * the listener, and rejects a second call.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BleSetupProximityFragment_ViewBinding implements Unbinder {
  private BleSetupProximityFragment target;

  private View prevView;

  public BleSetupProximityFragment_ViewBinding(final BleSetupProximityFragment target, View source) {
    this.target = target;

    target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
    target.mTxtvInfo = Utils.findRequiredViewAsType(source, R.id.txtv_info, "field 'mTxtvInfo'", TextView.class);
    // Unlike the optional guide image in BleSetupGuideFragment_ViewBinding, this image is
    // required, so the inflated layout must contain imgv_proximity as an ImageView.
    target.mImgvProximity = Utils.findRequiredViewAsType(source, R.id.imgv_proximity, "field 'mImgvProximity'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.prev, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    BleSetupProximityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelplink = null;
    target.mTxtvInfo = null;
    target.mImgvProximity = null;

    prevView.setOnClickListener(null);
    prevView = null;
  }
}
