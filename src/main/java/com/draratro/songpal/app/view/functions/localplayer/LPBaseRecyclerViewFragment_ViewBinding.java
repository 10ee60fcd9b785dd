/*
 * Binds the RecyclerView for recycler-based browse screens after the parent has bound the common
 * browse views. Unbind nulls the RecyclerView field and then calls the parent to clear the rest.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPBaseRecyclerViewFragment_ViewBinding extends LPBaseBrowseFragment_ViewBinding {
  private LPBaseRecyclerViewFragment target;

  public LPBaseRecyclerViewFragment_ViewBinding(LPBaseRecyclerViewFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if at_lp_recycler_view is missing or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.at_lp_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LPBaseRecyclerViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
