/*
 * Binds the list, the hint layout and the concierge panel views of a OneTouchPlayFragment's layout
 * into its fields when constructed. unbind nulls the same five fields and throws if the bindings
 * were already cleared.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OneTouchPlayFragment_ViewBinding implements Unbinder {
  private OneTouchPlayFragment target;

  public OneTouchPlayFragment_ViewBinding(OneTouchPlayFragment target, View source) {
    this.target = target;

    // Lookups run in this order, and the first missing or mistyped view throws, leaving the later
    // fields unset.
    target.mLvOneTouchPlay = Utils.findRequiredViewAsType(source, 2131296993, "field 'mLvOneTouchPlay'", ListView.class);
    target.mHintLayout = Utils.findRequiredViewAsType(source, 2131297225, "field 'mHintLayout'", LinearLayout.class);
    target.mConciergeLayout = Utils.findRequiredViewAsType(source, 2131296575, "field 'mConciergeLayout'", LinearLayout.class);
    target.mConciergeTitleText = Utils.findRequiredViewAsType(source, 2131296572, "field 'mConciergeTitleText'", TextView.class);
    target.mConciergeDescriptionText = Utils.findRequiredViewAsType(source, 2131296573, "field 'mConciergeDescriptionText'", TextView.class);
  }

  @Override
  public void unbind() {
    OneTouchPlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.mLvOneTouchPlay = null;
    target.mHintLayout = null;
    target.mConciergeLayout = null;
    target.mConciergeTitleText = null;
    target.mConciergeDescriptionText = null;
  }
}
