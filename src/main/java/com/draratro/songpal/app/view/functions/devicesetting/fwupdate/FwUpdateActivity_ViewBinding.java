/*
 * Binds the activity's toolbar from its view hierarchy and clears that field in unbind(), which
 * may run only once.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.SongPalToolbar;

public class FwUpdateActivity_ViewBinding implements Unbinder {
  private FwUpdateActivity target;

  public FwUpdateActivity_ViewBinding(FwUpdateActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, 2131297451, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    FwUpdateActivity target = this.target;
    // A null target means unbind() already ran, so a second call throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
