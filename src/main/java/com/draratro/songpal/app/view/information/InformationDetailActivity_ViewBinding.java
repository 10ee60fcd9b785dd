/*
 * Binds InformationDetailActivity.mSongPalToolbar to the songpal_toolbar view, which must be a
 * SongPalToolbar, and clears it on unbind. The local copy of target lets the field be nulled first
 * while the activity's reference is still cleared. A repeat unbind throws.
 */
package com.draratro.songpal.app.view.information;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class InformationDetailActivity_ViewBinding implements Unbinder {
  private InformationDetailActivity target;

  public InformationDetailActivity_ViewBinding(InformationDetailActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, R.id.songpal_toolbar, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    InformationDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
