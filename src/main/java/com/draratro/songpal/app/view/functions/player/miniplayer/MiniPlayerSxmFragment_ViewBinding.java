/*
 * Binds a MiniPlayerSxmFragment's thumbnail, two info text views and two preset buttons to its
 * fields. It also forwards debounced clicks on the preset buttons and on a touch area to the
 * fragment. The constructor needs every id present in source, and unbind clears the five fields
 * and three listeners exactly once.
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

public class MiniPlayerSxmFragment_ViewBinding implements Unbinder {
  private MiniPlayerSxmFragment target;

  private View viewPresetM;

  private View viewPresetP;

  private View viewTouchArea;

  public MiniPlayerSxmFragment_ViewBinding(final MiniPlayerSxmFragment target, View source) {
    this.target = target;

    View view;
    // The thumbnail comes from imgv_jacket; a missing id, or a view there that is not an
    // ImageView, throws IllegalStateException.
    target.mImgvThumbnail = Utils.findRequiredViewAsType(source, R.id.imgv_jacket, "field 'mImgvThumbnail'", ImageView.class);
    target.mTxtvTunerInfo_1 = Utils.findRequiredViewAsType(source, R.id.txtv_tuner_info_1, "field 'mTxtvTunerInfo_1'", TextView.class);
    target.mTxtvTunerInfo_2 = Utils.findRequiredViewAsType(source, R.id.txtv_tuner_info_2, "field 'mTxtvTunerInfo_2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_preset_m, "field 'mBtnPresetM' and method 'onClickPreviousPreset'");
    target.mBtnPresetM = Utils.castView(view, R.id.btn_preset_m, "field 'mBtnPresetM'", Button.class);
    viewPresetM = view;
    // Debounced click; the View is passed straight through, so no castParam type check is
    // involved.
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
    // The touch area has no fragment field; viewTouchArea is the only reference used later to
    // remove its listener.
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
    MiniPlayerSxmFragment target = this.target;
    // A repeated unbind throws here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvThumbnail = null;
    target.mTxtvTunerInfo_1 = null;
    target.mTxtvTunerInfo_2 = null;
    target.mBtnPresetM = null;
    target.mBtnPresetP = null;

    // Listener removal drops the views' hold on the fragment captured by the anonymous listeners.
    viewPresetM.setOnClickListener(null);
    viewPresetM = null;
    viewPresetP.setOnClickListener(null);
    viewPresetP = null;
    viewTouchArea.setOnClickListener(null);
    viewTouchArea = null;
  }
}
