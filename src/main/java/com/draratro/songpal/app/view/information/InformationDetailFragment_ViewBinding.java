/*
 * Binds an InformationDetailFragment's progress bar and its FrameLayout content area from a root
 * view, then clears both on unbind. Each id must be present with the stated type, or binding fails
 * at once. After unbind the binding is spent, and a second call throws.
 */
package com.draratro.songpal.app.view.information;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class InformationDetailFragment_ViewBinding implements Unbinder {
  private InformationDetailFragment target;

  public InformationDetailFragment_ViewBinding(InformationDetailFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.detail_info_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mDetailInfoView = Utils.findRequiredViewAsType(source, R.id.detail_info_view, "field 'mDetailInfoView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    InformationDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mDetailInfoView = null;
  }
}
