/*
 * Binds the dialog's loading-message text view from the inflated layout into the fragment field
 * and clears it on unbind; the id must resolve to a TextView or the constructor throws.
 */
package com.draratro.songpal.app.view;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoadingProgressDialogFragment_ViewBinding implements Unbinder {
  private LoadingProgressDialogFragment target;

  public LoadingProgressDialogFragment_ViewBinding(LoadingProgressDialogFragment target,
      View source) {
    this.target = target;

    target.mMessage = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'mMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    LoadingProgressDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference keeps the fragment from holding a text view from a discarded layout.
    target.mMessage = null;
  }
}
