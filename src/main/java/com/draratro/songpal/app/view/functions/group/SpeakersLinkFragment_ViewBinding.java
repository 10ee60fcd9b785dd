/*
 * Binds a RecyclerView and a TextView into the mRvGroupTypes and mConciergeTextView fields of a
 * SpeakersLinkFragment and nulls both on unbind. No listeners are attached, so unbinding only
 * clears fields.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SpeakersLinkFragment_ViewBinding implements Unbinder {
  private SpeakersLinkFragment target;

  public SpeakersLinkFragment_ViewBinding(SpeakersLinkFragment target, View source) {
    this.target = target;

    target.mRvGroupTypes = Utils.findRequiredViewAsType(source, 2131297342, "field 'mRvGroupTypes'", RecyclerView.class);
    target.mConciergeTextView = Utils.findRequiredViewAsType(source, 2131297619, "field 'mConciergeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target into a local first lets the fields be cleared after this.target is nulled, so
    // a repeat call throws rather than clearing twice.
    SpeakersLinkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvGroupTypes = null;
    target.mConciergeTextView = null;
  }
}
