/*
 * Binds the fragment's header image, title and item list, and routes each list tap to the
 * fragment's onListItemClicked with the tapped position. The list view is also kept in its own
 * field, so unbind can detach the click listener after the fragment's fields are cleared. The
 * constructor must run before unbind, and unbind may run only once.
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

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * Held apart from the fragment's mListView so the listener can still be removed after that field
   * is nulled.
   */
  private View listView;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'mImgvSettingsImg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.item_list, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = Utils.castView(view, R.id.item_list, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
