package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class MrEditSelectionFragment$$ViewBinder<T extends com.draratro.songpal.app.view.functions.group.MrEditSelectionFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // A required view that is missing from the layout makes binding fail instead of leaving the
    // field null.
    view = finder.findRequiredView(source, 2131690113, "field 'mImgvSettingsImg'");
    target.mImgvSettingsImg = finder.castView(view, 2131690113, "field 'mImgvSettingsImg'");
    view = finder.findRequiredView(source, 2131689784, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = finder.castView(view, 2131689784, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position is forwarded; the clicked view and row id are ignored.
          target.onListItemClicked(position);
        }
      });
    view = finder.findRequiredView(source, 2131690115, "field 'mTxtvTitle'");
    target.mTxtvTitle = finder.castView(view, 2131690115, "field 'mTxtvTitle'");
  }

  @Override
  public void unbind(T target) {
    // Clears the fields only. The click listener stays set on the list view.
    target.mImgvSettingsImg = null;
    target.mListView = null;
    target.mTxtvTitle = null;
  }
}
