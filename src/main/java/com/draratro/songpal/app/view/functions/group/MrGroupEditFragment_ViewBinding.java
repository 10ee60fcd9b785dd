/*
 * Binds a settings image, a title and a list view into an MrGroupEditFragment and routes list item
 * clicks to its onListItemClicked. The list view is kept in its own field so unbind can detach the
 * item listener after the fragment fields are nulled.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MrGroupEditFragment_ViewBinding implements Unbinder {
  private MrGroupEditFragment target;

  /**
   * Kept apart from target.mListView because that fragment field is nulled in unbind before the
   * listener is removed.
   */
  private View listView;

  public MrGroupEditFragment_ViewBinding(final MrGroupEditFragment target, View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, 2131297417, "field 'mImgvSettingsImg'", ImageView.class);
    View view;
    // Looked up once as a plain View, then cast to ListView for the field and used as an
    // AdapterView for the listener.
    view = Utils.findRequiredView(source, 2131296962, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, 2131296962, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The parent, clicked view and row id are dropped; only the position is passed on.
        target.onListItemClicked(position);
      }
    });
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, 2131296983, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MrGroupEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
