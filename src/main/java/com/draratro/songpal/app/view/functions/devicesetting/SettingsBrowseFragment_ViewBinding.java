/*
 * Connects a SettingsBrowseFragment to its layout: a FontTextView title, a list and an icon go
 * into the fragment's fields. Tapping a list row calls onListItemClicked with that row's position.
 * unbind may run once; it nulls the fields and removes the row listener, using the list reference
 * kept in this object.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.devicesetting.widget.FontTextView;

public class SettingsBrowseFragment_ViewBinding implements Unbinder {
  private SettingsBrowseFragment target;

  private View listView;

  public SettingsBrowseFragment_ViewBinding(final SettingsBrowseFragment target, View source) {
    this.target = target;

    View view;
    target.mFTxtvTitle = Utils.findRequiredViewAsType(source, 2131296983, "field 'mFTxtvTitle'", FontTextView.class);
    // One lookup serves both the field and the listener, and castView checks that the view is a
    // ListView before the listener is attached.
    view = Utils.findRequiredView(source, 2131296962, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, 2131296962, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    target.mImgvIcon = Utils.findRequiredViewAsType(source, 2131297417, "field 'mImgvIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingsBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFTxtvTitle = null;
    target.mListView = null;
    target.mImgvIcon = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
