/*
 * Stores the title text view and the RecyclerView found in the inflated layout into the fragment,
 * and nulls both on unbind. No listener is attached here, so unbind only clears fields.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddAppsFragment_ViewBinding implements Unbinder {
  private AddAppsFragment target;

  public AddAppsFragment_ViewBinding(AddAppsFragment target, View source) {
    this.target = target;

    target.mSettingsTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mSettingsTitle'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.item_list, "field 'mList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddAppsFragment target = this.target;
    // The first unbind nulls target, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSettingsTitle = null;
    target.mList = null;
  }
}
