package com.draratro.songpal.app.view.appsettings;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Search rows need both title and summary views, even though the adapter hides the summary.
 */
public class SmartExtrasListAdapter$SearchItemViewHolder$$ViewBinder<T extends SmartExtrasListAdapter.SearchItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = finder.castView(view, android.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, android.R.id.summary, "field 'description'");
    target.description = finder.castView(view, android.R.id.summary, "field 'description'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
  }
}
