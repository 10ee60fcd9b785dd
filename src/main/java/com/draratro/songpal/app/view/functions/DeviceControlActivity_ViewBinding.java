/*
 * Binds the toolbar of a DeviceControlActivity from the given root view and clears it on unbind.
 * The lookup throws if the layout lacks that id, and a second unbind throws because target is
 * already null.
 */
package com.draratro.songpal.app.view.functions;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.SongPalToolbar;

public class DeviceControlActivity_ViewBinding implements Unbinder {
  private DeviceControlActivity target;

  public DeviceControlActivity_ViewBinding(DeviceControlActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, 2131297451, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    DeviceControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
