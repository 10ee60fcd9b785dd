/*
 * Binds the search screen's expandable result list, layout, no-content view and load progress bar
 * into the fragment. Unlike the browse bindings it has no parent, so it alone sets and clears
 * these four fields. Unbind sets them back to null and rejects a second call.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPKeywordSearchFragment_ViewBinding implements Unbinder {
  private LPKeywordSearchFragment target;

  public LPKeywordSearchFragment_ViewBinding(LPKeywordSearchFragment target, View source) {
    this.target = target;

    // Binding fails unless at_lp_ks_listview is an ExpandableListView, not just any ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.at_lp_ks_listview, "field 'mListView'", ExpandableListView.class);
    target.mLayout = Utils.findRequiredView(source, R.id.at_lp_layout, "field 'mLayout'");
    // Uses at_lp_no_content_ks instead of the at_lp_no_content id that the list browse bindings
    // use.
    target.mNoContentView = Utils.findRequiredView(source, R.id.at_lp_no_content_ks, "field 'mNoContentView'");
    target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.at_lp_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LPKeywordSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mLayout = null;
    target.mNoContentView = null;
    target.mPbLoad = null;
  }
}
