/*
 * Binds the list view of a TandemCommunicationLogListFragment into mListView and routes both taps
 * and long presses on its rows to the fragment, passing only the row position. unbind clears the
 * field, detaches both listeners and throws IllegalStateException on a second call.
 */
package com.draratro.songpal.app.debug;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TandemCommunicationLogListFragment_ViewBinding implements Unbinder {
  private TandemCommunicationLogListFragment target;

  private View listItemView;

  public TandemCommunicationLogListFragment_ViewBinding(
    final TandemCommunicationLogListFragment target,
    View source
  ) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list, "field 'mListView', method 'onListItemClicked', and method 'onListItemLongClicked'");
    target.mListView = Utils.castView(view, R.id.list, "field 'mListView'", ListView.class);
    // Held so that unbind can still detach both listeners after target has been set to null.
    listItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onListItemClicked(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // The fragment's boolean is returned unchanged, so the fragment decides whether the long
        // press is consumed and whether a normal click may follow.
        return target.onListItemLongClicked(p2);
      }
    });
  }

  @Override
  public void unbind() {
    TandemCommunicationLogListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listItemView).setOnItemClickListener(null);
    ((AdapterView<?>) listItemView).setOnItemLongClickListener(null);
    listItemView = null;
  }
}
