/*
 * Fills the server-list fragment's content list, breadcrumb view and loading view from the
 * inflated layout. unbind nulls all three, so the fragment keeps no views from a layout it has
 * left.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.dlna.browser.BreadcrumbListView;

public class DmsListFragment_ViewBinding implements Unbinder {
  private DmsListFragment target;

  public DmsListFragment_ViewBinding(DmsListFragment target, View source) {
    this.target = target;

    target.mLvContent = Utils.findRequiredViewAsType(source, R.id.ListViewContents, "field 'mLvContent'", ListView.class);
    target.mBreadcrumbView = Utils.findRequiredViewAsType(source, R.id.BreadcrumbView, "field 'mBreadcrumbView'", BreadcrumbListView.class);
    // Kept as a plain View with no cast, so any widget type may carry the Progress_Bar id.
    target.mLoadingView = Utils.findRequiredView(source, R.id.Progress_Bar, "field 'mLoadingView'");
  }

  /**
   * Only the first call succeeds; after it, target is null and the check throws.
   */
  @Override
  public void unbind() {
    DmsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvContent = null;
    target.mBreadcrumbView = null;
    target.mLoadingView = null;
  }
}
