/*
 * Binds four volume buttons and three layout containers of a MiniPlayerFragment's view to its
 * fields, and wires each button to its own click handler on the fragment. The constructor needs
 * all seven ids to exist in source, and the buttons also need to be Buttons and the volume frame a
 * RelativeLayout. unbind nulls every bound field and removes the four click listeners, and it may
 * be called only once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MiniPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes any second unbind throw.
   */
  private MiniPlayerFragment target;

  /**
   * The four listened views are kept here so their listeners can be removed after the fragment's
   * fields are cleared.
   */
  private View viewSingleVolume;

  private View viewGroupVolume;

  private View viewGroupMcVolume;

  private View viewGroupBtMcVolume;

  public MiniPlayerFragment_ViewBinding(final MiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException with this description if btn_single_volume is missing, so the
    // layout must contain every bound id.
    view = Utils.findRequiredView(source, R.id.btn_single_volume, "field 'mBtnSingleVolume' and method 'onClickSingleVolumeBtn'");
    target.mBtnSingleVolume = Utils.castView(view, R.id.btn_single_volume, "field 'mBtnSingleVolume'", Button.class);
    viewSingleVolume = view;
    // Debounced: a click arriving before the main thread re-enables the shared listener flag is
    // ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam checks that the clicked view is a Button before handing it to
        // onClickSingleVolumeBtn, throwing IllegalStateException otherwise.
        target.onClickSingleVolumeBtn(Utils.castParam(v, "doClick", 0, "onClickSingleVolumeBtn", 0, Button.class));
      }
    });
    // Each remaining volume button repeats the same find, cast, store and listen steps, differing
    // only in id and handler.
    view = Utils.findRequiredView(source, R.id.btn_group_volume, "field 'mBtnGroupVolume' and method 'onClickGroupVolumeBtn'");
    target.mBtnGroupVolume = Utils.castView(view, R.id.btn_group_volume, "field 'mBtnGroupVolume'", Button.class);
    viewGroupVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGroupVolumeBtn(Utils.castParam(v, "doClick", 0, "onClickGroupVolumeBtn", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group_mc_volume, "field 'mBtnGroupMcVolume' and method 'onClickGroupMcVolumeBtn'");
    target.mBtnGroupMcVolume = Utils.castView(view, R.id.btn_group_mc_volume, "field 'mBtnGroupMcVolume'", Button.class);
    viewGroupMcVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGroupMcVolumeBtn(Utils.castParam(v, "doClick", 0, "onClickGroupMcVolumeBtn", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group_bt_mc_volume, "field 'mBtnGroupBtMcVolume' and method 'onClickGroupBtMcVolumeBtn'");
    target.mBtnGroupBtMcVolume = Utils.castView(view, R.id.btn_group_bt_mc_volume, "field 'mBtnGroupBtMcVolume'", Button.class);
    viewGroupBtMcVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGroupBtMcVolumeBtn(Utils.castParam(v, "doClick", 0, "onClickGroupBtMcVolumeBtn", 0, Button.class));
      }
    });
    // The last three views carry no listener; only the fragment's fields are set.
    target.mVolumeFrame = Utils.findRequiredViewAsType(source, R.id.volume_frame, "field 'mVolumeFrame'", RelativeLayout.class);
    // Bound as a plain View with no castView, so whatever type of view has this id is accepted.
    target.mOldMiniPlayerArea = Utils.findRequiredView(source, R.id.miniplayer_area, "field 'mOldMiniPlayerArea'");
    target.mLpMiniPlayerLayout = Utils.findRequiredView(source, R.id.lp_miniplayer_layout, "field 'mLpMiniPlayerLayout'");
  }

  @Override
  public void unbind() {
    MiniPlayerFragment target = this.target;
    // A second call arrives here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSingleVolume = null;
    target.mBtnGroupVolume = null;
    target.mBtnGroupMcVolume = null;
    target.mBtnGroupBtMcVolume = null;
    target.mVolumeFrame = null;
    target.mOldMiniPlayerArea = null;
    target.mLpMiniPlayerLayout = null;

    // Removing each listener breaks the view-to-fragment reference held by the anonymous listener
    // classes.
    viewSingleVolume.setOnClickListener(null);
    viewSingleVolume = null;
    viewGroupVolume.setOnClickListener(null);
    viewGroupVolume = null;
    viewGroupMcVolume.setOnClickListener(null);
    viewGroupMcVolume = null;
    viewGroupBtMcVolume.setOnClickListener(null);
    viewGroupBtMcVolume = null;
  }
}
