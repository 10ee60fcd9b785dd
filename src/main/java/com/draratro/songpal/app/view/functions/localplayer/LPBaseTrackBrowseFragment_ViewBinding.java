/*
 * Sends row taps in track lists to the fragment's onListItemClick, over the parent's list and
 * browse bindings, and is itself extended by the favorites binding. The constructor binds parent
 * fields first and then the listener; unbind removes the listener and then clears parent fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPBaseTrackBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPBaseTrackBrowseFragment target;

  private View listView;

  public LPBaseTrackBrowseFragment_ViewBinding(final LPBaseTrackBrowseFragment target, View source) {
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
