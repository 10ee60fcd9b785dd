package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Plugin rows need title, summary and icon views in the layout, and a missing one fails at bind
 * time. unbind drops all three.
 */
public class SmartExtrasListAdapter$PluginItemViewHolder$$ViewBinder<T extends SmartExtrasListAdapter.PluginItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = finder.castView(view, android.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, android.R.id.summary, "field 'description'");
    target.description = finder.castView(view, android.R.id.summary, "field 'description'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, android.R.id.icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
    target.icon = null;
  }
}
