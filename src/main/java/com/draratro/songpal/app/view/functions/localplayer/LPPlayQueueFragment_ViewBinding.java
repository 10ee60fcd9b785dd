/*
 * Adds the no-content view to the recycler-based bindings for the play queue. The parent binds the
 * RecyclerView and browse views first; unbind nulls this field before the parent clears the rest.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPPlayQueueFragment_ViewBinding extends LPBaseRecyclerViewFragment_ViewBinding {
  private LPPlayQueueFragment target;

  public LPPlayQueueFragment_ViewBinding(LPPlayQueueFragment target, View source) {
    super(target, source);

    this.target = target;

    // Looks up at_lp_no_content, the id the list browse bindings also use, but here in the play
    // queue layout.
    target.mNoContentView = Utils.findRequiredView(source, R.id.at_lp_no_content, "field 'mNoContentView'");
  }

  @Override
  public void unbind() {
    LPPlayQueueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoContentView = null;

    super.unbind();
  }
}
