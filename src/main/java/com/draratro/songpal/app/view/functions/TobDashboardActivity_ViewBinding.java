/*
 * Looks up the SongPalToolbar of a TobDashboardActivity by the same id the device-control binding
 * uses, stores it in the activity and nulls it on unbind. Unbind may run only once per binding.
 */
package com.draratro.songpal.app.view.functions;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.SongPalToolbar;

public class TobDashboardActivity_ViewBinding implements Unbinder {
  private TobDashboardActivity target;

  public TobDashboardActivity_ViewBinding(TobDashboardActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, 2131297451, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    TobDashboardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
