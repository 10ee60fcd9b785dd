/*
 * Binds a fragment's seek bar and wires its minus, plus and mute buttons. Minus and plus forward
 * every touch event to the fragment's touch handlers, whose return value decides whether the event
 * is consumed. Mute clicks are debounced and passed on as a Button. The three views with listeners
 * are also held here, so unbind can clear their listeners after nulling the fragment's fields, and
 * a second unbind throws.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public class TobVolumeControlFunctionFragment_ViewBinding implements Unbinder {
  private TobVolumeControlFunctionFragment target;

  private View volumeMinusView;

  private View volumePlusView;

  private View muteView;

  /**
   * The lint check silenced here flags touch listeners on clickable views that do not call
   * performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public TobVolumeControlFunctionFragment_ViewBinding(
      final TobVolumeControlFunctionFragment target, View source) {
    this.target = target;

    View view;
    // Fetched untyped first so the same instance can be cast into the field and also given a
    // listener. A missing id throws, with the description string in the message.
    view = Utils.findRequiredView(source, R.id.volume_m, "field 'mBtnVolumeMinus' and method 'onMinusButtonTouch'");
    target.mBtnVolumeMinus = Utils.castView(view, R.id.volume_m, "field 'mBtnVolumeMinus'", Button.class);
    volumeMinusView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch and keeps it from the button's normal click path.
        // Returning false lets the button handle it as well.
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
    // The seek bar gets no listener here, so it is only bound and later nulled.
    target.mSbVolume = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mSbVolume'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'mChBtnMute' and method 'onMuteButtonClick'");
    target.mChBtnMute = Utils.castView(view, R.id.btn_mute, "field 'mChBtnMute'", CheckableButton.class);
    muteView = view;
    // This listener type ignores clicks that land before the previous click has been processed on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMuteButtonClick(Utils.castParam(v, "doClick", 0, "onMuteButtonClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    TobVolumeControlFunctionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeat call fails the check above before it reaches the already-cleared
    // view fields.
    this.target = null;

    target.mBtnVolumeMinus = null;
    target.mBtnVolumePlus = null;
    target.mSbVolume = null;
    target.mChBtnMute = null;

    // Removing the listeners drops the references the anonymous listeners keep to the fragment.
    volumeMinusView.setOnTouchListener(null);
    volumeMinusView = null;
    volumePlusView.setOnTouchListener(null);
    volumePlusView = null;
    muteView.setOnClickListener(null);
    muteView = null;
  }
}
