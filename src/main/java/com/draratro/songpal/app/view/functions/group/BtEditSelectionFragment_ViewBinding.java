/*
 * Binds the settings image, list and title of an edit-selection screen into the fragment's fields
 * and clears them on unbind. Subclass bindings call this constructor first, add list click
 * handling on the same settings_list view, and call this unbind last.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BtEditSelectionFragment_ViewBinding implements Unbinder {
  private BtEditSelectionFragment target;

  public BtEditSelectionFragment_ViewBinding(BtEditSelectionFragment target, View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.settings_imgv_img, "field 'mImgvSettingsImg'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.settings_list, "field 'mListView'", ListView.class);
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.settings_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // Throws if the binding is already cleared, so a subclass must call this exactly once.
    BtEditSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;
  }
}
