/*
 * Extends the BtEditSelectionFragment binding for a PartyConnectEditSelectionFragment by adding a
 * list item click handler that passes the row position to onListItemClicked.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

public class PartyConnectEditSelectionFragment_ViewBinding extends BtEditSelectionFragment_ViewBinding {
  private PartyConnectEditSelectionFragment target;

  private View listView;

  public PartyConnectEditSelectionFragment_ViewBinding(final PartyConnectEditSelectionFragment target,
      View source) {
    // The parent constructor runs first and performs its own bindings against the same source.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296962, "method 'onListItemClicked'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    // This class keeps its own target reference, so a repeated unbind throws here before the
    // parent's unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    // The parent is unbound last, after this class has removed the item listener it added.
    super.unbind();
  }
}
