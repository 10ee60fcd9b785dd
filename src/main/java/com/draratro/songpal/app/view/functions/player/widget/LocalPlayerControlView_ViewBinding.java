/*
 * Wires a LocalPlayerControlView's five transport buttons to the views found under a given root,
 * and later clears those references. The constructor runs once to bind. After that, unbind may run
 * only once; a second call throws because target is already null.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LocalPlayerControlView_ViewBinding implements Unbinder {
  private LocalPlayerControlView target;

  public LocalPlayerControlView_ViewBinding(LocalPlayerControlView target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // type, so a layout change breaks binding at once rather than leaving a null button.
    target.mBtnContentPrevious = Utils.findRequiredViewAsType(source, R.id.btn_content_previous, "field 'mBtnContentPrevious'", Button.class);
    target.mBtnContentNext = Utils.findRequiredViewAsType(source, R.id.btn_content_next, "field 'mBtnContentNext'", Button.class);
    target.mBtnPlayPause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'mBtnPlayPause'", PlayPauseButton.class);
    target.mBtnRepeat = Utils.findRequiredViewAsType(source, R.id.btn_repeat, "field 'mBtnRepeat'", RepeatButton.class);
    target.mBtnShuffle = Utils.findRequiredViewAsType(source, R.id.btn_shuffle, "field 'mBtnShuffle'", CheckableButton.class);
  }

  @Override
  public void unbind() {
    LocalPlayerControlView target = this.target;
    // The target field doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnContentPrevious = null;
    target.mBtnContentNext = null;
    target.mBtnPlayPause = null;
    target.mBtnRepeat = null;
    target.mBtnShuffle = null;
  }
}
