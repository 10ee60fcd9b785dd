/*
 * Binds five TextViews of a TimeViewHolder by id, three named for minutes and two for seconds, and
 * clears them in unbind.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeViewHolder_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, so a second unbind then throws.
   */
  private TimeViewHolder target;

  public TimeViewHolder_ViewBinding(TimeViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not a TextView, so all five must
    // exist in source.
    target.mTxtMinutes3 = Utils.findRequiredViewAsType(source, 2131296294, "field 'mTxtMinutes3'", TextView.class);
    target.mTxtMinutes2 = Utils.findRequiredViewAsType(source, 2131296293, "field 'mTxtMinutes2'", TextView.class);
    target.mTxtMinutes1 = Utils.findRequiredViewAsType(source, 2131296292, "field 'mTxtMinutes1'", TextView.class);
    target.mTxtSeconds2 = Utils.findRequiredViewAsType(source, 2131296317, "field 'mTxtSeconds2'", TextView.class);
    target.mTxtSeconds1 = Utils.findRequiredViewAsType(source, 2131296316, "field 'mTxtSeconds1'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the holder let go of the old views.
    target.mTxtMinutes3 = null;
    target.mTxtMinutes2 = null;
    target.mTxtMinutes1 = null;
    target.mTxtSeconds2 = null;
    target.mTxtSeconds1 = null;
  }
}
