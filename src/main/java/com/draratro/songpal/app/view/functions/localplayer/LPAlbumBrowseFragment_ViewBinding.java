/*
 * Connects taps on rows of the album list to the fragment's onListItemClick, on top of the list
 * and browse views that the parent bindings store. The constructor runs the parent binding first
 * and then attaches the listener. Unbind detaches the listener before the parent clears the shared
 * fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPAlbumBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPAlbumBrowseFragment target;

  private View listView;

  public LPAlbumBrowseFragment_ViewBinding(final LPAlbumBrowseFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.at_lp_list, "method 'onListItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the tapped row view reaches the fragment; the position and id that AdapterView
        // supplies are dropped.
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
