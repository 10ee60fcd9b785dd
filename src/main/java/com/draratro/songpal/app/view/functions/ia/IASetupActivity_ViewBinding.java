/*
 * Assigns IASetupActivity's toolbar view to mSongPalToolbar and clears that field on unbind().
 * unbind() may run only once, because the cleared target makes a second call throw.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class IASetupActivity_ViewBinding implements Unbinder {
  private IASetupActivity target;

  public IASetupActivity_ViewBinding(IASetupActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    IASetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
