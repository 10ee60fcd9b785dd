/*
 * Binds a dialog's ListView and sends its item clicks to the fragment, passing only the tapped row
 * view. unbind drops the field and detaches the listener. The view is also held in its own field
 * so unbind can still reach it after the fragment's field is nulled.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPSelectPlaylistDialogFragment_ViewBinding implements Unbinder {
  private LPSelectPlaylistDialogFragment target;
  private View listView;

  public LPSelectPlaylistDialogFragment_ViewBinding(final LPSelectPlaylistDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so a missing view fails here with a
    // message naming both.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onListItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Position and id are discarded; the fragment gets only the row view.
        target.onListItemClick(itemView);
      }
    });
  }

  @Override
  public void unbind() {
    LPSelectPlaylistDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
