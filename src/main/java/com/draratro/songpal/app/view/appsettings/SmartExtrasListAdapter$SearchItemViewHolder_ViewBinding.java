/*
 * Fills a Smart Extras search row's holder with its title and summary TextViews, with the summary
 * going to the field named description. unbind clears both fields and may run only once.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SmartExtrasListAdapter$SearchItemViewHolder_ViewBinding implements Unbinder {
  private SmartExtrasListAdapter.SearchItemViewHolder target;

  public SmartExtrasListAdapter$SearchItemViewHolder_ViewBinding(final SmartExtrasListAdapter.SearchItemViewHolder target, View source) {
    this.target = target;


    View view;
    view = Utils.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = Utils.castView(view, android.R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, android.R.id.summary, "field 'description'");
    target.description = Utils.castView(view, android.R.id.summary, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    SmartExtrasListAdapter.SearchItemViewHolder target = this.target;
    // Unbinding twice throws, since the first call sets the target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
