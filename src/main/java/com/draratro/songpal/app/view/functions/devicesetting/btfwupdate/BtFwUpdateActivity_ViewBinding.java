/*
 * Binds the toolbar of a BtFwUpdateActivity's layout into mSongPalToolbar on construction and
 * nulls it in unbind, which throws if called a second time.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.SongPalToolbar;

public class BtFwUpdateActivity_ViewBinding implements Unbinder {
  private BtFwUpdateActivity target;

  public BtFwUpdateActivity_ViewBinding(BtFwUpdateActivity target, View source) {
    this.target = target;

    // The lookup throws if no view with this id exists under source or if it is not a
    // SongPalToolbar.
    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, 2131297451, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    BtFwUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
