/*
 * Adds list item click handling on top of the shared edit-selection binding. It forwards only the
 * clicked position to onListItemClicked and ignores the row view and id. The parent binds the
 * image, list and title before this listener is set. Unbind detaches the listener, then calls the
 * parent's unbind, which clears those three fields.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BtMcEditSelectionFragment_ViewBinding extends BtEditSelectionFragment_ViewBinding {
  private BtMcEditSelectionFragment target;

  private View viewList;

  public BtMcEditSelectionFragment_ViewBinding(final BtMcEditSelectionFragment target,
      View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.settings_list, "method 'onListItemClicked'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    viewList = view;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) viewList).setOnItemClickListener(null);
    viewList = null;

    super.unbind();
  }
}
