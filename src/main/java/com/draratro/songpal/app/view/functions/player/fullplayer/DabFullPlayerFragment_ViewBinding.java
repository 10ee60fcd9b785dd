/*
 * Connects a DAB tuner full-player fragment to its layout views and button handlers. The
 * constructor resolves the preset number, channel, band, name, ensemble and dynamic labels, the
 * status text, the preset and seek buttons, the tuner icon, the scroll view and the player
 * container, and it fails fast on any missing id. Band, preset previous/next and seek
 * backward/forward get debounced listeners that forward to the fragment. Their views are kept here
 * so unbind can detach them after nulling the fragment's fields.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public class DabFullPlayerFragment_ViewBinding implements Unbinder {
  private DabFullPlayerFragment target;

  /**
   * The five clickable views are stored apart from the fragment fields because unbind nulls those
   * first and still needs these to clear listeners.
   */
  private View bandView;

  private View presetPreviousView;

  private View presetNextView;

  private View seekBackwardView;

  private View seekForwardView;

  public DabFullPlayerFragment_ViewBinding(final DabFullPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.mTxtvPresetNumber = Utils.findRequiredViewAsType(source, R.id.txtv_preset_number, "field 'mTxtvPresetNumber'", TextView.class);
    target.mTxtvDabChannelNumber = Utils.findRequiredViewAsType(source, R.id.txtv_dab_channel, "field 'mTxtvDabChannelNumber'", TextView.class);
    // findRequiredView plus castView splits lookup and type check, so the same View can take both
    // the field and the click listener. The error message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.txtv_band, "field 'mTxtvBand' and method 'onClickBand'");
    target.mTxtvBand = Utils.castView(view, R.id.txtv_band, "field 'mTxtvBand'", TextView.class);
    bandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBand();
      }
    });
    target.mTxtvInformation = Utils.findRequiredViewAsType(source, R.id.txtv_information, "field 'mTxtvInformation'", TextView.class);
    target.mTxtvName = Utils.findRequiredViewAsType(source, R.id.txtv_name, "field 'mTxtvName'", TextView.class);
    target.mTxtvEnsembleLabel = Utils.findRequiredViewAsType(source, R.id.txtv_ensemble_label, "field 'mTxtvEnsembleLabel'", TextView.class);
    target.mTxtvDynamicLabel = Utils.findRequiredViewAsType(source, R.id.txtv_dynamic_label, "field 'mTxtvDynamicLabel'", TextView.class);
    target.mTxtvStatus = Utils.findRequiredViewAsType(source, R.id.txtv_status, "field 'mTxtvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_preset_m, "field 'mBtnPresetM' and method 'onClickPresetPrevious'");
    target.mBtnPresetM = Utils.castView(view, R.id.btn_preset_m, "field 'mBtnPresetM'", Button.class);
    presetPreviousView = view;
    // Each listener calls the fragment through the final target, so it works only while the
    // fragment is bound. A click arriving in the same frame as another debounced click is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPresetPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preset_p, "field 'mBtnPresetP' and method 'onClickPresetNext'");
    target.mBtnPresetP = Utils.castView(view, R.id.btn_preset_p, "field 'mBtnPresetP'", Button.class);
    presetNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPresetNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_seek_m, "field 'mImgBtnSeekM' and method 'onClickSeekBackward'");
    target.mImgBtnSeekM = Utils.castView(view, R.id.img_btn_seek_m, "field 'mImgBtnSeekM'", ImageButton.class);
    seekBackwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSeekBackward();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_seek_p, "field 'mImgBtnSeekP' and method 'onClickSeekForward'");
    target.mImgBtnSeekP = Utils.castView(view, R.id.img_btn_seek_p, "field 'mImgBtnSeekP'", ImageButton.class);
    seekForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSeekForward();
      }
    });
    target.mImgvTunerType = Utils.findRequiredViewAsType(source, R.id.imgv_tuner_type, "field 'mImgvTunerType'", ImageView.class);
    // Unlike the analog binding, sv_icon is required here, so a DAB layout without it throws
    // during binding.
    target.mSvIcon = Utils.findRequiredViewAsType(source, R.id.sv_icon, "field 'mSvIcon'", InnersizeChkScrollView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RlPassTouchView.class);
  }

  @Override
  public void unbind() {
    DabFullPlayerFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtvPresetNumber = null;
    target.mTxtvDabChannelNumber = null;
    target.mTxtvBand = null;
    target.mTxtvInformation = null;
    target.mTxtvName = null;
    target.mTxtvEnsembleLabel = null;
    target.mTxtvDynamicLabel = null;
    target.mTxtvStatus = null;
    target.mBtnPresetM = null;
    target.mBtnPresetP = null;
    target.mImgBtnSeekM = null;
    target.mImgBtnSeekP = null;
    target.mImgvTunerType = null;
    target.mSvIcon = null;
    target.mPlayerContainer = null;

    // These fields were all set by the constructor, which throws before returning if a view is
    // missing, so they are non-null on the first unbind.
    bandView.setOnClickListener(null);
    bandView = null;
    presetPreviousView.setOnClickListener(null);
    presetPreviousView = null;
    presetNextView.setOnClickListener(null);
    presetNextView = null;
    seekBackwardView.setOnClickListener(null);
    seekBackwardView = null;
    seekForwardView.setOnClickListener(null);
    seekForwardView = null;
  }
}
