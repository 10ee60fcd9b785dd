/*
 * Wires folder list row taps to the fragment's onListItemClick after the parent has bound the
 * list, empty-state and browse views. Unbind detaches the listener and then calls the parent to
 * clear its fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPFolderBrowseFragment_ViewBinding extends LPBaseListViewFragment_ViewBinding {
  private LPFolderBrowseFragment target;

  /**
   * Kept only so unbind can remove the listener; it is the ListView the parent also stores in
   * mListView.
   */
  private View listView;

  public LPFolderBrowseFragment_ViewBinding(final LPFolderBrowseFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.at_lp_list, "method 'onListItemClick'");
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The fragment gets only the tapped row view, so it must read whatever it needs from that
        // view.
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
