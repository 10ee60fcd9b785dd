/*
 * Binds the views of a selection-edit fragment by resource id: an image, a list whose item taps go
 * to onListItemClicked, and a title. The constructor fills the target's fields and wires the list
 * listener, and unbind clears those fields once.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MrEditSelectionFragment_ViewBinding implements Unbinder {
  private MrEditSelectionFragment target;

  public MrEditSelectionFragment_ViewBinding(final MrEditSelectionFragment target, View source) {
    this.target = target;


    View view;
    // findRequiredView throws when source lacks the id, so a layout missing any of these three
    // views fails here, at bind time.
    view = Utils.findRequiredView(source, 2131690113, "field 'mImgvSettingsImg'");
    target.mImgvSettingsImg = Utils.castView(view, 2131690113, "field 'mImgvSettingsImg'", ImageView.class);
    view = Utils.findRequiredView(source, 2131689784, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, 2131689784, "field 'mListView'", ListView.class);
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position is passed on; the parent, the item view and the id are dropped.
          target.onListItemClicked(position);
        }
      });
    view = Utils.findRequiredView(source, 2131690115, "field 'mTxtvTitle'");
    target.mTxtvTitle = Utils.castView(view, 2131690115, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MrEditSelectionFragment target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first one set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;
  }
}
