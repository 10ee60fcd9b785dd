/*
 * Binds the single gesture control view at sv_fling to the fragment's mSvFling field, throwing if
 * that view is missing or of another type; unbind nulls it and throws if called a second time.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.GestureControlView;

public class FullPlayerFragment_ViewBinding implements Unbinder {
  private FullPlayerFragment target;

  public FullPlayerFragment_ViewBinding(FullPlayerFragment target, View source) {
    this.target = target;

    target.mSvFling = Utils.findRequiredViewAsType(source, R.id.sv_fling, "field 'mSvFling'", GestureControlView.class);
  }

  @Override
  public void unbind() {
    FullPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSvFling = null;
  }
}
