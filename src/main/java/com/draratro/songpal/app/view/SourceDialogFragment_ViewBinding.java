/*
 * Finds the source dialog's message text view in the inflated layout, stores it in the fragment
 * field, and nulls that field when unbind is called.
 */
package com.draratro.songpal.app.view;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SourceDialogFragment_ViewBinding implements Unbinder {
  private SourceDialogFragment target;

  public SourceDialogFragment_ViewBinding(SourceDialogFragment target, View source) {
    this.target = target;

    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.source_dialog_message, "field 'mMessageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SourceDialogFragment target = this.target;
    // The first unbind clears target, so repeat calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageTextView = null;
  }
}
