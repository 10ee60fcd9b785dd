/*
 * Binds a fragment's ListView to mLvVPTMode and nulls it on unbind. A missing id or a non-ListView
 * view throws during construction.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class VPTSelectFragment_ViewBinding implements Unbinder {
  private VPTSelectFragment target;

  public VPTSelectFragment_ViewBinding(VPTSelectFragment target, View source) {
    this.target = target;

    target.mLvVPTMode = Utils.findRequiredViewAsType(source, R.id.lv_vpt_mode, "field 'mLvVPTMode'", ListView.class);
  }

  @Override
  public void unbind() {
    VPTSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes any later unbind throw.
    this.target = null;

    target.mLvVPTMode = null;
  }
}
