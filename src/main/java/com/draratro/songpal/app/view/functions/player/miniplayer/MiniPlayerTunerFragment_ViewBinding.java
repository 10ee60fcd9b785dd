/*
 * Binds a MiniPlayerTunerFragment's jacket thumbnail, two tuner info text views and the minus/plus
 * preset buttons to its fields. It sends debounced clicks on those buttons and on the touch area
 * to the fragment's handlers. Every id must exist in source or construction throws, and unbind may
 * run only once.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class MiniPlayerTunerFragment_ViewBinding implements Unbinder {
  private MiniPlayerTunerFragment target;

  private View viewPresetM;

  private View viewPresetP;

  private View viewTouchArea;

  public MiniPlayerTunerFragment_ViewBinding(final MiniPlayerTunerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both locates and type-checks the view, throwing IllegalStateException
    // if it is absent or not an ImageView.
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvThumbnail'", ImageView.class);
    target.mTxtvTunerInfo_1 = Utils.findRequiredViewAsType(source, R.id.txtv_tuner_info_1, "field 'mTxtvTunerInfo_1'", TextView.class);
    target.mTxtvTunerInfo_2 = Utils.findRequiredViewAsType(source, R.id.txtv_tuner_info_2, "field 'mTxtvTunerInfo_2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_preset_m, "field 'mBtnPresetM' and method 'onClickPreviousPreset'");
    target.mBtnPresetM = Utils.castView(view, R.id.btn_preset_m, "field 'mBtnPresetM'", Button.class);
    viewPresetM = view;
    // A second tap before the debounce flag is re-enabled on the main thread is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPreviousPreset(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preset_p, "field 'mBtnPresetP' and method 'onClickNextPreset'");
    target.mBtnPresetP = Utils.castView(view, R.id.btn_preset_p, "field 'mBtnPresetP'", Button.class);
    viewPresetP = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextPreset(v);
      }
    });
    // Only a listener is attached here; the fragment keeps no field for the touch area.
    view = Utils.findRequiredView(source, R.id.touch_area, "method 'onClickTouchArea'");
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
    MiniPlayerTunerFragment target = this.target;
    // target is cleared on the first call, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvThumbnail = null;
    target.mTxtvTunerInfo_1 = null;
    target.mTxtvTunerInfo_2 = null;
    target.mBtnPresetM = null;
    target.mBtnPresetP = null;

    // Detaching the listeners releases the fragment, which each anonymous listener captured.
    viewPresetM.setOnClickListener(null);
    viewPresetM = null;
    viewPresetP.setOnClickListener(null);
    viewPresetP = null;
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
