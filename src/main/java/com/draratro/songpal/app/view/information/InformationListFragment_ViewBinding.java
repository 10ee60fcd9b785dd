/*
 * Binds five views of an InformationListFragment from a root view: a contents view, a list area,
 * its RecyclerView, a no-information area and an unknown-state area. Only info_item_list is
 * type-checked; the other four are taken as plain Views. Unbind nulls all five fields and may run
 * only once.
 */
package com.draratro.songpal.app.view.information;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class InformationListFragment_ViewBinding implements Unbinder {
  private InformationListFragment target;

  public InformationListFragment_ViewBinding(InformationListFragment target, View source) {
    this.target = target;

    target.mContentsView = Utils.findRequiredView(source, R.id.contents_view, "field 'mContentsView'");
    target.mInfoListArea = Utils.findRequiredView(source, R.id.information_list_area, "field 'mInfoListArea'");
    // The view must be an androidx RecyclerView; a layout that uses another RecyclerView class
    // fails the type check here.
    target.mInfoItemList = Utils.findRequiredViewAsType(source, R.id.info_item_list, "field 'mInfoItemList'", RecyclerView.class);
    target.mNoInformationArea = Utils.findRequiredView(source, R.id.no_information_area, "field 'mNoInformationArea'");
    target.mUnknownInfoStateArea = Utils.findRequiredView(source, R.id.unknown_info_state_area, "field 'mUnknownInfoStateArea'");
  }

  @Override
  public void unbind() {
    InformationListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentsView = null;
    target.mInfoListArea = null;
    target.mInfoItemList = null;
    target.mNoInformationArea = null;
    target.mUnknownInfoStateArea = null;
  }
}
