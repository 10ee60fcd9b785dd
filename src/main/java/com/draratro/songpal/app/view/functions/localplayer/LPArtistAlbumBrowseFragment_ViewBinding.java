/*
 * Routes row taps in the artist's album list to the fragment's onListItemClick, after the parent
 * constructor has filled the list and browse fields. Teardown runs in reverse: this level removes
 * its listener, then the parent nulls the fields it set.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPArtistAlbumBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPArtistAlbumBrowseFragment target;

  private View listView;

  public LPArtistAlbumBrowseFragment_ViewBinding(final LPArtistAlbumBrowseFragment target,
      View source) {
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
    // A second unbind throws here, before the listener removal or the parent unbind run, so each
    // level's cleanup happens at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    super.unbind();
  }
}
