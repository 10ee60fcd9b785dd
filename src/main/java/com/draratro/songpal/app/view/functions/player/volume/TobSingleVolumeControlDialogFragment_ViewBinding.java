/*
 * Binds a fragment's volume controls and wires their input. The minus and plus buttons forward raw
 * touch events to the fragment, and the mute button forwards debounced clicks. Each view that gets
 * a listener is also kept in a field of this binding, so unbind can detach the listener after the
 * fragment's own view fields are nulled. Unbind may run only once, and calling it again throws.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class TobSingleVolumeControlDialogFragment_ViewBinding implements Unbinder {
  private TobSingleVolumeControlDialogFragment target;

  /**
   * Kept apart from the fragment's field so the listener can still be removed in unbind after
   * mBtnVolumeMinus has been set to null.
   */
  private View volumeMinusView;

  private View volumePlusView;

  private View muteView;

  /**
   * Silences the lint warning about touch listeners on clickable views that never call
   * performClick, which the anonymous touch listeners below do not call.
   */
  @SuppressLint("ClickableViewAccessibility")
  public TobSingleVolumeControlDialogFragment_ViewBinding(
      final TobSingleVolumeControlDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mTxtvDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mTxtvDeviceName'", TextView.class);
    // The untyped lookup comes first because the plain View is also needed for the listener.
    // castView then checks the class, and either step throws an IllegalStateException on a missing
    // id or a wrong type.
    view = Utils.findRequiredView(source, R.id.volume_m, "field 'mBtnVolumeMinus' and method 'onMinusButtonTouch'");
    target.mBtnVolumeMinus = Utils.castView(view, R.id.volume_m, "field 'mBtnVolumeMinus'", Button.class);
    volumeMinusView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's boolean is returned unchanged. A value of true consumes the event, so the
        // button's own press and click handling never sees it.
        return target.onMinusButtonTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.volume_p, "field 'mBtnVolumePlus' and method 'onPlusButtonTouch'");
    target.mBtnVolumePlus = Utils.castView(view, R.id.volume_p, "field 'mBtnVolumePlus'", Button.class);
    volumePlusView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onPlusButtonTouch(v, event);
      }
    });
    target.mSbVolume = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSbVolume'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'mChBtnMute' and method 'onMuteButtonClick'");
    target.mChBtnMute = Utils.castView(view, R.id.btn_mute, "field 'mChBtnMute'", CheckableButton.class);
    muteView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has handled
    // the first one, so a quick double tap reaches onMuteButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam checks that the clicked view is a Button and throws otherwise, matching the
        // parameter type that onMuteButtonClick takes.
        target.onMuteButtonClick(Utils.castParam(v, "doClick", 0, "onMuteButtonClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    TobSingleVolumeControlDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceIcon = null;
    target.mTxtvDeviceName = null;
    target.mBtnVolumeMinus = null;
    target.mBtnVolumePlus = null;
    target.mSbVolume = null;
    target.mChBtnMute = null;

    // Detaching the listeners stops these views from holding the anonymous classes, which in turn
    // hold the fragment.
    volumeMinusView.setOnTouchListener(null);
    volumeMinusView = null;
    volumePlusView.setOnTouchListener(null);
    volumePlusView = null;
    muteView.setOnClickListener(null);
    muteView = null;
  }
}
