/*
 * Passes playlist row taps to the fragment's onListItemClick on top of the parent's list and
 * browse bindings. The parent binds first and clears last, so the listener is always removed
 * before the list fields are nulled.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPPlaylistBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPPlaylistBrowseFragment target;

  private View listView;

  public LPPlaylistBrowseFragment_ViewBinding(final LPPlaylistBrowseFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.at_lp_list, "method 'onListItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Position and row id are dropped; only the tapped row view is passed on.
        target.onListItemClick(itemView);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
