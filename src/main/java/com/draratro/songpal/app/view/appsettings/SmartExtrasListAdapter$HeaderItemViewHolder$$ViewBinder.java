package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the header row's title. findRequiredView fails if the layout lacks android.R.id.title, and
 * unbind clears it.
 */
public class SmartExtrasListAdapter$HeaderItemViewHolder$$ViewBinder<T extends SmartExtrasListAdapter.HeaderItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = finder.castView(view, android.R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
