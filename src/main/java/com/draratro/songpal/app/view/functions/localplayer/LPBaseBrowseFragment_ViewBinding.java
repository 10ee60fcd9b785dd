/*
 * Looks up the views shared by the browse screens (load progress bar, layout, shadow and fast
 * scroller) and writes them straight into the fragment's fields; unbind sets them back to null.
 * Subclass bindings call this constructor first and this unbind last, so these fields are set
 * before their own bindings and cleared after them.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPBaseBrowseFragment_ViewBinding implements Unbinder {
  private LPBaseBrowseFragment target;

  public LPBaseBrowseFragment_ViewBinding(LPBaseBrowseFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // the wrong class, so a bad layout fails at bind time rather than at first use.
    target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.at_lp_load, "field 'mPbLoad'", ProgressBar.class);
    target.mLayout = Utils.findRequiredView(source, R.id.at_lp_layout, "field 'mLayout'");
    target.mShadow = Utils.findRequiredView(source, R.id.at_lp_shadow, "field 'mShadow'");
    target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.at_lp_fast_scroller, "field 'mFastScroller'", CustomFastScrollerLayout.class);
  }

  @Override
  public void unbind() {
    LPBaseBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPbLoad = null;
    target.mLayout = null;
    target.mShadow = null;
    target.mFastScroller = null;
  }
}
