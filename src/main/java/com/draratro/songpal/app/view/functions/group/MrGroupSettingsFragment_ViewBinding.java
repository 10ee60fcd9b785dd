/*
 * Binds the list view and title of an MrGroupSettingsFragment and forwards each list item click
 * unchanged to its onItemClick. The list view is saved in its own field so unbind can detach the
 * item listener after nulling the fragment's fields.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.devicesetting.widget.FontTextView;

public class MrGroupSettingsFragment_ViewBinding implements Unbinder {
  private MrGroupSettingsFragment target;

  private View listView;

  public MrGroupSettingsFragment_ViewBinding(final MrGroupSettingsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296962, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, 2131296962, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // All four listener arguments are passed through, so the fragment sees the parent and row
        // id as well as the position.
        target.onItemClick(parent, itemView, position, id);
      }
    });
    // The title is typed as FontTextView; a plain TextView at this id would fail the type check
    // and stop binding.
    target.mFTxtvTitle = Utils.findRequiredViewAsType(source, 2131296983, "field 'mFTxtvTitle'", FontTextView.class);
  }

  @Override
  public void unbind() {
    MrGroupSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mFTxtvTitle = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
