/*
 * Looks up the title, summary and icon views of a Smart Extras plugin row and stores them in the
 * holder's title, description and icon fields. unbind nulls the same three fields and the target.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SmartExtrasListAdapter$PluginItemViewHolder_ViewBinding implements Unbinder {
  private SmartExtrasListAdapter.PluginItemViewHolder target;

  public SmartExtrasListAdapter$PluginItemViewHolder_ViewBinding(final SmartExtrasListAdapter.PluginItemViewHolder target, View source) {
    this.target = target;


    View view;
    // Each lookup throws if the id is absent from the row layout, and each cast throws if the view
    // has another type, so a layout mismatch shows up at bind time with the field name in the
    // message.
    view = Utils.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = Utils.castView(view, android.R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, android.R.id.summary, "field 'description'");
    target.description = Utils.castView(view, android.R.id.summary, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, android.R.id.icon, "field 'icon'");
    target.icon = Utils.castView(view, android.R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SmartExtrasListAdapter.PluginItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.icon = null;
  }
}
