/*
 * Wires a CdBrowseFragment to its layout. The constructor looks up three views under the given
 * root and stores them in the fragment's fields. It also routes list item clicks to
 * onListItemClicked with the row position. unbind reverses this once, nulling the fields and
 * detaching the click listener.
 */
package com.draratro.songpal.app.view.functions.cd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CdBrowseFragment_ViewBinding implements Unbinder {
  private CdBrowseFragment target;

  /**
   * Held only so unbind can remove the item click listener from the same list.
   */
  private View listView;

  public CdBrowseFragment_ViewBinding(final CdBrowseFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296486, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, 2131296486, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    target.mNoContentView = Utils.findRequiredView(source, 2131296483, "field 'mNoContentView'");
    target.mPbLoad = Utils.findRequiredViewAsType(source, 2131297248, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CdBrowseFragment target = this.target;
    // A second unbind call fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoContentView = null;
    target.mPbLoad = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
