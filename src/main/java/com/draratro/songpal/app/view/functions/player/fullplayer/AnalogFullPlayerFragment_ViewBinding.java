/*
 * Wires an analog tuner full-player fragment to its layout and click handlers using ButterKnife.
 * The constructor looks up text, button and image views by id and assigns them to the fragment's
 * fields. Five of these views also get debounced click listeners that call the fragment's band,
 * preset and seek handlers, and each of those views is kept in a field here so unbind can detach
 * its listener. unbind then nulls the fragment's fields and removes those listeners, and it can
 * run only once per binding.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public class AnalogFullPlayerFragment_ViewBinding implements Unbinder {
  private AnalogFullPlayerFragment target;

  /**
   * Views that got a click listener are held here so unbind can remove it; each is the same object
   * as the matching fragment field.
   */
  private View bandView;

  private View presetPreviousView;

  private View presetNextView;

  private View seekBackwardView;

  private View seekForwardView;

  public AnalogFullPlayerFragment_ViewBinding(final AnalogFullPlayerFragment target,
      View source) {
    this.target = target;

    // view is reused for each clickable element: it is found once as a plain View, cast to the
    // field's type, stored, then given its listener.
    View view;
    target.mTxtvPresetNumber = Utils.findRequiredViewAsType(source, R.id.txtv_preset_number, "field 'mTxtvPresetNumber'", TextView.class);
    target.mTxtvFrequency = Utils.findRequiredViewAsType(source, R.id.txtv_frequency, "field 'mTxtvFrequency'", TextView.class);
    target.mTxtvFrequencyUnit = Utils.findRequiredViewAsType(source, R.id.txtv_frequency_unit, "field 'mTxtvFrequencyUnit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txtv_band, "field 'mTxtvBand' and method 'onClickBand'");
    target.mTxtvBand = Utils.castView(view, R.id.txtv_band, "field 'mTxtvBand'", TextView.class);
    bandView = view;
    // The listener captures the final target, so it keeps calling the fragment until unbind
    // removes it. Debouncing drops a second click that arrives before the first one's frame has
    // been handled, and this applies across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBand();
      }
    });
    target.mTxtvInformation = Utils.findRequiredViewAsType(source, R.id.txtv_information, "field 'mTxtvInformation'", TextView.class);
    target.mTxtvName = Utils.findRequiredViewAsType(source, R.id.txtv_name, "field 'mTxtvName'", TextView.class);
    target.mTxtvStatus = Utils.findRequiredViewAsType(source, R.id.txtv_status, "field 'mTxtvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_preset_m, "field 'mBtnPresetM' and method 'onClickPresetPrevious'");
    target.mBtnPresetM = Utils.castView(view, R.id.btn_preset_m, "field 'mBtnPresetM'", Button.class);
    presetPreviousView = view;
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
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RlPassTouchView.class);
    target.mTunerPresetInfo = Utils.findRequiredViewAsType(source, R.id.tuner_preset_info, "field 'mTunerPresetInfo'", LinearLayout.class);
    // Only sv_icon is optional here. When the layout has no such view, the field is set to null
    // instead of throwing, so the fragment must allow mSvIcon to be null.
    target.mSvIcon = Utils.findOptionalViewAsType(source, R.id.sv_icon, "field 'mSvIcon'", InnersizeChkScrollView.class);
  }

  @Override
  public void unbind() {
    AnalogFullPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call hit the exception above instead of running
    // twice.
    this.target = null;

    target.mTxtvPresetNumber = null;
    target.mTxtvFrequency = null;
    target.mTxtvFrequencyUnit = null;
    target.mTxtvBand = null;
    target.mTxtvInformation = null;
    target.mTxtvName = null;
    target.mTxtvStatus = null;
    target.mBtnPresetM = null;
    target.mBtnPresetP = null;
    target.mImgBtnSeekM = null;
    target.mImgBtnSeekP = null;
    target.mImgvTunerType = null;
    target.mPlayerContainer = null;
    target.mTunerPresetInfo = null;
    target.mSvIcon = null;

    // Removing each listener drops its reference to the fragment. These five fields are never null
    // here, because the constructor would have thrown on a missing view.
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
