package com.draratro.songpal.app.view.information;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

/**
 * Binds the progress bar, the contents area and the divider of InformationToUsersDialogFragment.
 */
public class InformationToUsersDialogFragment_ViewBinding implements Unbinder {
  private InformationToUsersDialogFragment target;

  public InformationToUsersDialogFragment_ViewBinding(InformationToUsersDialogFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mContentsView = Utils.findRequiredViewAsType(source, R.id.contents_view, "field 'mContentsView'", FrameLayout.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.divider, "field 'mDividerView'");
  }

  @Override
  public void unbind() {
    InformationToUsersDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mContentsView = null;
    target.mDividerView = null;
  }
}
