/*
 * Extends the base track-browse binding. The super constructor binds the inherited views first,
 * then the empty-title TextView is looked up in the same source view. unbind clears this
 * subclass's field before handing off to the base unbind.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPPlaylistTrackBrowseFragment_ViewBinding extends LPBaseTrackBrowseFragment_ViewBinding {
  private LPPlaylistTrackBrowseFragment target;

  public LPPlaylistTrackBrowseFragment_ViewBinding(LPPlaylistTrackBrowseFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Throws, naming the field, if the id is missing or the view is not a TextView.
    target.mEmptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'mEmptyTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LPPlaylistTrackBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyTitle = null;

    // Called last so the base binding releases its own fields after this one's.
    super.unbind();
  }
}
