/*
 * Binds a fragment's ListView to mSelectionList and nulls it on unbind. No listener is attached,
 * so the fragment sets up any list behaviour itself.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class SelectionListFragment_ViewBinding implements Unbinder {
  private SelectionListFragment target;

  public SelectionListFragment_ViewBinding(SelectionListFragment target, View source) {
    this.target = target;

    target.mSelectionList = Utils.findRequiredViewAsType(source, R.id.selection_list, "field 'mSelectionList'", ListView.class);
  }

  @Override
  public void unbind() {
    SelectionListFragment target = this.target;
    // Guards against a second unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectionList = null;
  }
}
