/*
 * Binds the single GestureControlView field of a TobFullPlayerFragment and clears it in unbind.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.gesturecontrol.GestureControlView;

public class TobFullPlayerFragment_ViewBinding implements Unbinder {
  private TobFullPlayerFragment target;

  public TobFullPlayerFragment_ViewBinding(TobFullPlayerFragment target, View source) {
    this.target = target;

    // Throws if source lacks this id or the view is not a GestureControlView.
    target.mSvFling = Utils.findRequiredViewAsType(source, 2131297523, "field 'mSvFling'", GestureControlView.class);
  }

  @Override
  public void unbind() {
    TobFullPlayerFragment target = this.target;
    // A second unbind throws, because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSvFling = null;
  }
}
