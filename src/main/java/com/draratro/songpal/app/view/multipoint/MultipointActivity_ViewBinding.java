/*
 * Stores the view with id songpal_toolbar from the given root in the activity's toolbar field, and
 * clears that field again on unbind.
 */
package com.draratro.songpal.app.view.multipoint;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class MultipointActivity_ViewBinding implements Unbinder {
  private MultipointActivity target;

  public MultipointActivity_ViewBinding(MultipointActivity target, View source) {
    this.target = target;

    // This throws if the layout has no view with this id, or if the view is not a SongPalToolbar,
    // so a bad layout fails at bind time rather than at first use.
    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, R.id.songpal_toolbar, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    MultipointActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
