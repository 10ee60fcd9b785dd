/*
 * Looks up the app list RecyclerView in the dialog's layout, hands it to the fragment's field, and
 * sets that field back to null on unbind.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchAppSelectionDialogFragment_ViewBinding implements Unbinder {
  private SearchAppSelectionDialogFragment target;

  public SearchAppSelectionDialogFragment_ViewBinding(SearchAppSelectionDialogFragment target,
      View source) {
    this.target = target;

    // Fails with an exception if the layout lacks this id or the view is not a RecyclerView.
    target.mAppRecyclerView = Utils.findRequiredViewAsType(source, R.id.dialog_search_app_list, "field 'mAppRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchAppSelectionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppRecyclerView = null;
  }
}
