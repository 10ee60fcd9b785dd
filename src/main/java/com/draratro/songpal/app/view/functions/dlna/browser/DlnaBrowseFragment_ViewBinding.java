/*
 * Binds the browse fragment's list, breadcrumb, empty-content, progress and container views, and
 * forwards list item clicks to the fragment's onItemClick. ListViewContents is both a field and a
 * click source, so it is found once and stored twice. It is cast into the fragment field and also
 * kept raw in listView, so unbind can still remove the item listener after the fragment field is
 * cleared.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class DlnaBrowseFragment_ViewBinding implements Unbinder {
  private DlnaBrowseFragment target;

  private View listView;

  public DlnaBrowseFragment_ViewBinding(final DlnaBrowseFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so an error for a missing view points
    // at both uses.
    view = Utils.findRequiredView(source, R.id.ListViewContents, "field 'mListView' and method 'onItemClick'");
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
        // Passes all four arguments through unchanged, including the position of the tapped row
        // within the adapter.
        target.onItemClick(parent, itemView, position, id);
      }
    });
    target.mBcList = Utils.findRequiredViewAsType(source, R.id.BreadcrumbView, "field 'mBcList'", BreadcrumbListView.class);
    target.mNoContentView = Utils.findRequiredView(source, R.id.NoContentsText, "field 'mNoContentView'");
    target.mProgressBar = Utils.findRequiredView(source, R.id.Progress_Bar, "field 'mProgressBar'");
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'mListContainer'", ViewAnimator.class);
  }

  /**
   * Nulls the fragment fields first, then detaches the listener through the stored listView
   * reference. That reference is separate from target.mListView and is still set at this point.
   */
  @Override
  public void unbind() {
    DlnaBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBcList = null;
    target.mNoContentView = null;
    target.mProgressBar = null;
    target.mListContainer = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
