/*
 * Wires row taps in the artist list to the fragment's onListItemClick, layered over the parent
 * bindings of the list, empty-state and browse views. Construction and unbind each touch the
 * parent first and last respectively, so the shared fields exist for as long as the listener does.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPArtistBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPArtistBrowseFragment target;

  /**
   * The same view the parent stores in mListView, since both look up at_lp_list; it is kept here
   * only so unbind can detach the listener.
   */
  private View listView;

  public LPArtistBrowseFragment_ViewBinding(final LPArtistBrowseFragment target, View source) {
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
