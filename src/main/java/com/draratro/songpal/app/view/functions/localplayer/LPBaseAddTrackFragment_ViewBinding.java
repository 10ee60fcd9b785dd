/*
 * Adds the no-content view used without a header to the list and browse views bound by the parent.
 * The parent constructor runs first, and unbind nulls this field before handing over to the
 * parent.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPBaseAddTrackFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPBaseAddTrackFragment target;

  public LPBaseAddTrackFragment_ViewBinding(LPBaseAddTrackFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks at_lp_no_content_without_header, so every add-track layout must
    // include it.
    target.mNoContentViewWithoutHeader = Utils.findRequiredView(source, R.id.at_lp_no_content_without_header, "field 'mNoContentViewWithoutHeader'");
  }

  @Override
  public void unbind() {
    LPBaseAddTrackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoContentViewWithoutHeader = null;

    super.unbind();
  }
}
