/*
 * Binds BleSetupGuideFragment's guide image, info text and help link views, then routes its
 * previous and next buttons to onClickPrev and onClickNext with the clicked Button as the
 * argument. The image lookup is optional, so a layout without guide_image_view still binds and
 * leaves mImageView null. Every other id must exist. unbind reverses all of this, once.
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

public class BleSetupGuideFragment_ViewBinding implements Unbinder {
  private BleSetupGuideFragment target;

  private View prevView;

  private View nextView;

  public BleSetupGuideFragment_ViewBinding(final BleSetupGuideFragment target, View source) {
    this.target = target;

    // An optional lookup returns null rather than throwing when the id is absent, so the fragment
    // must null-check mImageView before using it.
    target.mImageView = Utils.findOptionalViewAsType(source, R.id.guide_image_view, "field 'mImageView'", ImageView.class);
    target.mTxtvInfo = Utils.findRequiredViewAsType(source, R.id.txtv_info, "field 'mTxtvInfo'", TextView.class);
    target.mHelplink = Utils.findRequiredViewAsType(source, R.id.helplink, "field 'mHelplink'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.oobe_btn_prev, "method 'onClickPrev'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrev(Utils.castParam(v, "doClick", 0, "onClickPrev", 0, Button.class));
      }
    });
    // The same local is reused for the second button; prevView already holds the first, which is
    // why each button needs its own field for unbind.
    view = Utils.findRequiredView(source, R.id.oobe_btn_next, "method 'onClickNext'");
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
    BleSetupGuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTxtvInfo = null;
    target.mHelplink = null;

    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
