/*
 * Binds a TobSettingsBrowseFragment using the same view ids as the SettingsBrowseFragment binding:
 * title, list and icon fields, with row taps passed to onListItemClicked as a position. unbind
 * nulls the three fields and detaches the listener through the stored list view; a second call
 * throws.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.functions.devicesetting.widget.FontTextView;

public class TobSettingsBrowseFragment_ViewBinding implements Unbinder {
  private TobSettingsBrowseFragment target;

  /**
   * Kept after binding because unbind nulls the fragment's mListView before the listener is
   * removed, so this reference is what lets the listener be detached.
   */
  private View listView;

  public TobSettingsBrowseFragment_ViewBinding(final TobSettingsBrowseFragment target, View source) {
    this.target = target;

    View view;
    target.mFTxtvTitle = Utils.findRequiredViewAsType(source, 2131296983, "field 'mFTxtvTitle'", FontTextView.class);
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
    TobSettingsBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFTxtvTitle = null;
    target.mListView = null;
    target.mImgvIcon = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
