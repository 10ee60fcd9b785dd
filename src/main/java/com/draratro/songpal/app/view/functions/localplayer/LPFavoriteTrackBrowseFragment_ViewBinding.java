/*
 * Adds the empty-state title to the track-list bindings, whose parent chain runs through the list
 * and browse bindings and attaches the row click listener. Unbind nulls the title first, then the
 * parents remove the listener and clear their fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPFavoriteTrackBrowseFragment_ViewBinding extends LPBaseTrackBrowseFragment_ViewBinding {
  private LPFavoriteTrackBrowseFragment target;

  public LPFavoriteTrackBrowseFragment_ViewBinding(LPFavoriteTrackBrowseFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if at_lp_empty_title is missing or is not a TextView.
    target.mEmptyTitle = Utils.findRequiredViewAsType(source, R.id.at_lp_empty_title, "field 'mEmptyTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LPFavoriteTrackBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyTitle = null;

    super.unbind();
  }
}
