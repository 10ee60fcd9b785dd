/*
 * Connects genre list row taps to the fragment's onListItemClick, on top of the parent's list and
 * browse bindings. Order matters: the parent binds first on construction and clears last on
 * unbind, so this listener never outlives the fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPGenreBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPGenreBrowseFragment target;

  private View listView;

  public LPGenreBrowseFragment_ViewBinding(final LPGenreBrowseFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.at_lp_list, "method 'onListItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClick(itemView);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a repeated unbind, before the listener removal or the parent call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
