/*
 * Binds the selection list of the fragment's layout and forwards each tap's position to the
 * fragment's onItemClick. The list is kept in listView, so unbind can clear the field and then
 * detach the listener.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LdacQualitySettingFragment_ViewBinding implements Unbinder {
  private LdacQualitySettingFragment target;

  private View listView;

  public LdacQualitySettingFragment_ViewBinding(final LdacQualitySettingFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.selectionList, "field 'mSelectionList' and method 'onItemClick'");
    target.mSelectionList = Utils.castView(view, R.id.selectionList, "field 'mSelectionList'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position reaches the fragment; parent, row view and row id are ignored, so the
        // fragment sees just the row index, for example 0 for the first row.
        target.onItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    LdacQualitySettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectionList = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
