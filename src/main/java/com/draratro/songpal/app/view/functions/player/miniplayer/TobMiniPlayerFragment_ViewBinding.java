/*
 * Binds a TobMiniPlayerFragment's single volume button, volume frame and two layout areas, routing
 * debounced clicks on the volume button to onClickSingleVolumeBtn. Every id must exist in source
 * or the constructor throws IllegalStateException. unbind clears all four fields and the one
 * listener, and may be called only once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class TobMiniPlayerFragment_ViewBinding implements Unbinder {
  private TobMiniPlayerFragment target;

  private View viewSingleVolume;

  public TobMiniPlayerFragment_ViewBinding(final TobMiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_single_volume, "field 'mBtnSingleVolume' and method 'onClickSingleVolumeBtn'");
    target.mBtnSingleVolume = Utils.castView(view, R.id.btn_single_volume, "field 'mBtnSingleVolume'", Button.class);
    viewSingleVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam verifies the clicked view is a Button before the handler receives it.
        target.onClickSingleVolumeBtn(Utils.castParam(v, "doClick", 0, "onClickSingleVolumeBtn", 0, Button.class));
      }
    });
    target.mVolumeFrame = Utils.findRequiredViewAsType(source, R.id.volume_frame, "field 'mVolumeFrame'", RelativeLayout.class);
    // Both areas are bound as plain Views, so any view type under these ids is accepted.
    target.mOldMiniPlayerArea = Utils.findRequiredView(source, R.id.miniplayer_area, "field 'mOldMiniPlayerArea'");
    target.mLpMiniPlayerLayout = Utils.findRequiredView(source, R.id.lp_miniplayer_layout, "field 'mLpMiniPlayerLayout'");
  }

  @Override
  public void unbind() {
    TobMiniPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSingleVolume = null;
    target.mVolumeFrame = null;
    target.mOldMiniPlayerArea = null;
    target.mLpMiniPlayerLayout = null;

    // Removing the listener drops its captured reference to the fragment.
    viewSingleVolume.setOnClickListener(null);
    viewSingleVolume = null;
  }
}
