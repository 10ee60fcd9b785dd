/*
 * Binds a TunerBrowseFragment's preset list and loading bar from a root view, and routes list taps
 * to the fragment's onListItemClicked, passing only the tapped position. The list view is kept in
 * presetListView so unbind can detach its listener after the fragment's own fields are cleared.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class TunerBrowseFragment_ViewBinding implements Unbinder {
  private TunerBrowseFragment target;

  private View presetListView;

  public TunerBrowseFragment_ViewBinding(final TunerBrowseFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler. findRequiredView runs first, then
    // castView checks that the view is a ListView.
    view = Utils.findRequiredView(source, R.id.lv_main_content, "field 'mLvPresets' and method 'onListItemClicked'");
    target.mLvPresets = Utils.castView(view, R.id.lv_main_content, "field 'mLvPresets'", ListView.class);
    presetListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClicked(position);
      }
    });
    target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.pb_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TunerBrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvPresets = null;
    target.mPbLoad = null;

    ((AdapterView<?>) presetListView).setOnItemClickListener(null);
    presetListView = null;
  }
}
