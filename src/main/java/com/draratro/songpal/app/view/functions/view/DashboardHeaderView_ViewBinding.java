/*
 * Sets DashboardHeaderView.mRlRoot to the rl_root view under the given root and clears it on
 * unbind. The lookup fails if the id is absent or the view is not a RelativeLayout. A second
 * unbind throws because target is already null.
 */
package com.draratro.songpal.app.view.functions.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class DashboardHeaderView_ViewBinding implements Unbinder {
  private DashboardHeaderView target;

  public DashboardHeaderView_ViewBinding(DashboardHeaderView target, View source) {
    this.target = target;

    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DashboardHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlRoot = null;
  }
}
