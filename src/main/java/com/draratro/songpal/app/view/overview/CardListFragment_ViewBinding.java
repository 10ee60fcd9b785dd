/*
 * Binds CardListFragment. A RecyclerView, a progress view, the main content view and a plus button
 * are required, and two message TextViews and a FrameLayout are optional. The plus button is
 * stored as mPlusButton and also gets a debounced listener that calls onClickAddSpeaker. unbind
 * nulls all seven fields and detaches that listener.
 */
package com.draratro.songpal.app.view.overview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CardListFragment_ViewBinding implements Unbinder {
  private CardListFragment target;

  private View plusButtonView;

  public CardListFragment_ViewBinding(final CardListFragment target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, 2131296962, "field 'mList'", RecyclerView.class);
    // findRequiredView without a type returns a plain View, so these fields need no cast.
    target.mInitialProgress = Utils.findRequiredView(source, 2131296899, "field 'mInitialProgress'");
    target.mMainContent = Utils.findRequiredView(source, 2131296997, "field 'mMainContent'");
    // One lookup serves both the field and the click handler, so the description names both for
    // any error message.
    view = Utils.findRequiredView(source, 2131297265, "field 'mPlusButton' and method 'onClickAddSpeaker'");
    target.mPlusButton = view;
    plusButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddSpeaker();
      }
    });
    // findOptionalViewAsType returns null instead of throwing when the id is absent, so the
    // fragment has to tolerate null in these three fields.
    target.mEmptyMessageForReload = Utils.findOptionalViewAsType(source, 2131296725, "field 'mEmptyMessageForReload'", TextView.class);
    target.mEmptyMessageForAdd = Utils.findOptionalViewAsType(source, 2131296724, "field 'mEmptyMessageForAdd'", TextView.class);
    target.mListExtender = Utils.findOptionalViewAsType(source, 2131296723, "field 'mListExtender'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CardListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mInitialProgress = null;
    target.mMainContent = null;
    target.mPlusButton = null;
    target.mEmptyMessageForReload = null;
    target.mEmptyMessageForAdd = null;
    target.mListExtender = null;

    // plusButtonView is required, so it is never null here once the constructor has finished.
    plusButtonView.setOnClickListener(null);
    plusButtonView = null;
  }
}
