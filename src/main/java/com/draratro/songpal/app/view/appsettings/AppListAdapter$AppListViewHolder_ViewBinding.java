/*
 * Binds a row's icon, title and radioButton views from source into the holder's fields, and unbind
 * clears them along with the stored holder. Construction must come before unbind, which works only
 * once.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AppListAdapter$AppListViewHolder_ViewBinding implements Unbinder {
  private AppListAdapter.AppListViewHolder target;

  public AppListAdapter$AppListViewHolder_ViewBinding(AppListAdapter.AppListViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'title'", TextView.class);
    // The radio button uses its own id, not the check box id of the other holder. A missing or
    // wrongly typed view makes the binding fail.
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.ser_radio_btn, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    AppListAdapter.AppListViewHolder target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.radioButton = null;
  }
}
