/*
 * Binds the header image, item list and title text view of the fragment's layout into its fields,
 * and nulls all three on unbind. No list listener is registered, so clearing the fields is the
 * whole of unbind.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ZonePowerFragment_ViewBinding implements Unbinder {
  private ZonePowerFragment target;

  public ZonePowerFragment_ViewBinding(ZonePowerFragment target, View source) {
    this.target = target;

    target.mImgvSettingsImg = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'mImgvSettingsImg'", ImageView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.item_list, "field 'mListView'", ListView.class);
    target.mTxtvTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTxtvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ZonePowerFragment target = this.target;
    // Target is nulled on the first call, so this check makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;
  }
}
