/*
 * Looks up the seven views of the crossfade screen (label, seek bar, switch, scale view,
 * description and the two time labels) and stores each in the fragment's fields. The fragment can
 * use them only between this constructor and unbind, which sets all seven back to null. No
 * listeners are attached here, so any seek bar or switch handling is left to the fragment.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPCrossfadeFragment_ViewBinding implements Unbinder {
  private LPCrossfadeFragment target;

  public LPCrossfadeFragment_ViewBinding(LPCrossfadeFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of the wrong class throws, so the layout
    // must contain all seven.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_text, "field 'mTextView'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_switch, "field 'mSwitch'", SwitchCompat.class);
    // Bound as a plain View with no type check, so any widget under at_lp_cf_seekbar_scale is
    // accepted.
    target.mSeekbarScaleView = Utils.findRequiredView(source, R.id.at_lp_cf_seekbar_scale, "field 'mSeekbarScaleView'");
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_description_text, "field 'mDescriptionTextView'", TextView.class);
    target.mMaxTimeTextView = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_max_time, "field 'mMaxTimeTextView'", TextView.class);
    target.mMinTimeTextView = Utils.findRequiredViewAsType(source, R.id.at_lp_cf_min_time, "field 'mMinTimeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LPCrossfadeFragment target = this.target;
    // A second unbind throws here instead of nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mSeekBar = null;
    target.mSwitch = null;
    target.mSeekbarScaleView = null;
    target.mDescriptionTextView = null;
    target.mMaxTimeTextView = null;
    target.mMinTimeTextView = null;
  }
}
