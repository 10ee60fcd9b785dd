/*
 * Binds the list view and the three empty-state views that list-based browse screens use, after
 * the parent has bound the common browse views. Unbind nulls these four fields and then lets the
 * parent clear its own.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPBaseListViewFragment_ViewBinding extends LPBaseBrowseFragment_ViewBinding {
  private LPBaseListViewFragment target;

  public LPBaseListViewFragment_ViewBinding(LPBaseListViewFragment target, View source) {
    super(target, source);

    this.target = target;

    // Subclasses that attach an item-click listener look up this same at_lp_list view again, so
    // this field and their listener refer to one ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.at_lp_list, "field 'mListView'", ListView.class);
    target.mNoContentView = Utils.findRequiredView(source, R.id.at_lp_no_content, "field 'mNoContentView'");
    target.mEmptyBigHeaderView = Utils.findRequiredView(source, R.id.at_lp_empty_big_header, "field 'mEmptyBigHeaderView'");
    target.mEmptyAlbumLabelView = Utils.findRequiredView(source, R.id.at_lp_empty_album_label, "field 'mEmptyAlbumLabelView'");
  }

  @Override
  public void unbind() {
    LPBaseListViewFragment target = this.target;
    // Each level keeps its own private target, so this check guards only this level's fields; a
    // subclass unbind has already checked its own copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNoContentView = null;
    target.mEmptyBigHeaderView = null;
    target.mEmptyAlbumLabelView = null;

    super.unbind();
  }
}
