/*
 * Binds the title TextView of a Smart Extras header row into its view holder's title field, and
 * clears that field again on unbind.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SmartExtrasListAdapter$HeaderItemViewHolder_ViewBinding implements Unbinder {
  private SmartExtrasListAdapter.HeaderItemViewHolder target;

  public SmartExtrasListAdapter$HeaderItemViewHolder_ViewBinding(final SmartExtrasListAdapter.HeaderItemViewHolder target, View source) {
    this.target = target;


    View view;
    view = Utils.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = Utils.castView(view, android.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    SmartExtrasListAdapter.HeaderItemViewHolder target = this.target;
    // A second unbind fails here, because the first call already set the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
