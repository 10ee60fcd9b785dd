/*
 * Binds the calibration dialog's number picker into its field and clears it on unbind. The
 * calibration_number_picker view must exist and be a NumberPicker, and unbind throws if it runs
 * twice.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class CalibrationDialog_ViewBinding implements Unbinder {
  private CalibrationDialog target;

  public CalibrationDialog_ViewBinding(CalibrationDialog target, View source) {
    this.target = target;

    target.mNumberPicker = Utils.findRequiredViewAsType(source, R.id.calibration_number_picker, "field 'mNumberPicker'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    CalibrationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumberPicker = null;
  }
}
