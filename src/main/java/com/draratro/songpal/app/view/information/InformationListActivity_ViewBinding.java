/*
 * Binds InformationListActivity.mSongPalToolbar to the songpal_toolbar view as a SongPalToolbar
 * and nulls it on unbind. It uses the same id and type as the detail activity's binding. A repeat
 * unbind throws because target is already null.
 */
package com.draratro.songpal.app.view.information;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class InformationListActivity_ViewBinding implements Unbinder {
  private InformationListActivity target;

  public InformationListActivity_ViewBinding(InformationListActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, R.id.songpal_toolbar, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    InformationListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
