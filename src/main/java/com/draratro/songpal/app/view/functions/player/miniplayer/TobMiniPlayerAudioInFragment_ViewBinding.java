/*
 * Binds a TobMiniPlayerAudioInFragment's icon, function name text and touch area, and sends
 * debounced clicks on the touch area to onClickTouchArea. unbind nulls the three fields and
 * removes the listener, and it throws if called again.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class TobMiniPlayerAudioInFragment_ViewBinding implements Unbinder {
  private TobMiniPlayerAudioInFragment target;

  private View viewTouchArea;

  public TobMiniPlayerAudioInFragment_ViewBinding(final TobMiniPlayerAudioInFragment target,
      View source) {
    this.target = target;

    View view;
    target.mImgvIcon = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvIcon'", ImageView.class);
    target.mTxtvFunctionName = Utils.findRequiredViewAsType(source, R.id.txtv_function_name, "field 'mTxtvFunctionName'", TextView.class);
    // The touch area is both stored as a RelativeLayout and given the click listener;
    // viewTouchArea keeps it so unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.touch_area, "field 'mTouchArea' and method 'onClickTouchArea'");
    target.mTouchArea = Utils.castView(view, R.id.touch_area, "field 'mTouchArea'", RelativeLayout.class);
    viewTouchArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTouchArea(v);
      }
    });
  }

  @Override
  public void unbind() {
    TobMiniPlayerAudioInFragment target = this.target;
    // The first unbind nulls target, so a repeat throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvIcon = null;
    target.mTxtvFunctionName = null;
    target.mTouchArea = null;

    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
