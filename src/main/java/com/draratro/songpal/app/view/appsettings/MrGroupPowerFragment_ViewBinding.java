/*
 * Binds the header image, item list and title text view into the fragment and clears them on
 * unbind. Only fields are bound: no item-click listener is set on the list, so unbind has nothing
 * to detach and keeps no separate reference to the list.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MrGroupPowerFragment_ViewBinding implements Unbinder {
  private MrGroupPowerFragment target;

  public MrGroupPowerFragment_ViewBinding(MrGroupPowerFragment target, View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'mImgvSettingsImg'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.item_list, "field 'mListView'", ListView.class);
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MrGroupPowerFragment target = this.target;
    // A repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;
  }
}
