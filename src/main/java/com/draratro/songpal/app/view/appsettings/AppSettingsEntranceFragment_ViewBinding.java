/*
 * Binds the header image, title and list view of the fragment's layout, and forwards each list tap
 * to onListItemClicked with both the list and the tapped position. The list is also kept in
 * listView, so unbind can remove the tap listener after clearing the fragment's fields.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppSettingsEntranceFragment_ViewBinding implements Unbinder {
  private AppSettingsEntranceFragment target;

  private View listView;

  public AppSettingsEntranceFragment_ViewBinding(final AppSettingsEntranceFragment target,
      View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'mImgvSettingsImg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.item_list, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, R.id.item_list, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The parent passed here is the same list bound to mListView; the row view and row id are
        // dropped.
        target.onListItemClicked(parent, position);
      }
    });
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AppSettingsEntranceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
