/*
 * Binds the info-server browse fragment's list, progress, service icon, empty-content, popup and
 * container views, and sends list item clicks to the fragment's onItemClick. Construction must
 * follow inflation, since every lookup is required. listView holds the raw list so unbind can
 * detach the item listener even after target.mListView has been nulled.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class InfoServerBrowseFragment_ViewBinding implements Unbinder {
  private InfoServerBrowseFragment target;

  private View listView;

  public InfoServerBrowseFragment_ViewBinding(final InfoServerBrowseFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ListViewContents, "field 'mListView' and method 'onItemClick'");
    // castView throws if the view found at ListViewContents is not a ListView, so the field is
    // never assigned a widget of the wrong type.
    target.mListView = Utils.castView(view, R.id.ListViewContents, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // Forwards the tap unchanged. The anonymous listener captures the target parameter, which
        // is why the constructor declares it final.
        target.onItemClick(parent, itemView, position, id);
      }
    });
    target.mProgressBar = Utils.findRequiredView(source, R.id.Progress_Bar, "field 'mProgressBar'");
    target.mServiceIcon = Utils.findRequiredViewAsType(source, R.id.ServiceIcon, "field 'mServiceIcon'", ImageView.class);
    target.mNoContentView = Utils.findRequiredView(source, R.id.NoContentsText, "field 'mNoContentView'");
    target.mPopupContainer = Utils.findRequiredView(source, R.id.popup_container, "field 'mPopupContainer'");
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'mListContainer'", ViewAnimator.class);
  }

  /**
   * Throws on a second call because target is already null. Otherwise it drops every view
   * reference held by the fragment and then removes the item listener.
   */
  @Override
  public void unbind() {
    InfoServerBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mProgressBar = null;
    target.mServiceIcon = null;
    target.mNoContentView = null;
    target.mPopupContainer = null;
    target.mListContainer = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
