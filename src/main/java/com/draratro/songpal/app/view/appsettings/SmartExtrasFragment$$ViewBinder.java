package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

public class SmartExtrasFragment$$ViewBinder<T extends SmartExtrasFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks the view, so each bound field is non-null after
    // bind.
    view = finder.findRequiredView(source, 2131689659, "field 'mSettingsImageView'");
    target.mSettingsImageView = finder.castView(view, 2131689659, "field 'mSettingsImageView'");
    // The list view also gets an item click listener that passes only the position on to
    // onListItemClicked.
    view = finder.findRequiredView(source, 2131689662, "field 'mListView' and method 'onListItemClicked'");
    target.mListView = finder.castView(view, 2131689662, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onListItemClicked(position);
        }
      });
    view = finder.findRequiredView(source, 2131689661, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, 2131689661, "field 'mTitleTextView'");
  }

  /**
   * Only the fields are cleared; the click listener stays on the list view.
   */
  @Override public void unbind(T target) {
    target.mSettingsImageView = null;
    target.mListView = null;
    target.mTitleTextView = null;
  }
}
