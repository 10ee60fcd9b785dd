/*
 * Binds the list view of a DebugMenuFragment into mListView and forwards each item click to
 * onListItemClicked with the row position. unbind clears the field, removes the click listener and
 * throws IllegalStateException if called twice.
 */
package com.draratro.songpal.app.debug;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DebugMenuFragment_ViewBinding implements Unbinder {
  private DebugMenuFragment target;

  private View listItemView;

  public DebugMenuFragment_ViewBinding(final DebugMenuFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, R.id.list, "field 'mListView'", ListView.class);
    // Kept separately because unbind nulls target first and still needs this view to detach the
    // listener.
    listItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Only the position reaches the fragment; the parent, the row view and the row id are
        // dropped.
        target.onListItemClicked(p2);
      }
    });
  }

  @Override
  public void unbind() {
    DebugMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listItemView).setOnItemClickListener(null);
    listItemView = null;
  }
}
