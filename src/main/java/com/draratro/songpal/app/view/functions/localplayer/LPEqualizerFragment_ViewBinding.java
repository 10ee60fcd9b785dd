/*
 * Binds the equalizer screen's slider panel, spinner label and a clear-bass seek bar into the
 * fragment's fields, and unbind nulls all three. The slider panel class comes from the device
 * settings package, so the same widget is used on both screens.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer.EqSliderPanelView;

public class LPEqualizerFragment_ViewBinding implements Unbinder {
  private LPEqualizerFragment target;

  public LPEqualizerFragment_ViewBinding(LPEqualizerFragment target, View source) {
    this.target = target;

    target.mSlider = Utils.findRequiredViewAsType(source, R.id.at_lp_slider, "field 'mSlider'", EqSliderPanelView.class);
    target.mSpinnerText = Utils.findRequiredViewAsType(source, R.id.at_lp_spinner_text, "field 'mSpinnerText'", TextView.class);
    // Looked up by seekbar_clear_bass, an id outside the at_lp_ group used by the other two views;
    // the layout must still contain it or binding throws.
    target.mSeekBarClearBass = Utils.findRequiredViewAsType(source, R.id.seekbar_clear_bass, "field 'mSeekBarClearBass'", SeekBar.class);
  }

  @Override
  public void unbind() {
    LPEqualizerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlider = null;
    target.mSpinnerText = null;
    target.mSeekBarClearBass = null;
  }
}
