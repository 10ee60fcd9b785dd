/*
 * Fills the dialog fragment's message label and name field from an inflated view, then clears them
 * in unbind(). A second unbind() throws because the target reference is already gone.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditNameDialogFragment_ViewBinding implements Unbinder {
  private EditNameDialogFragment target;

  public EditNameDialogFragment_ViewBinding(EditNameDialogFragment target, View source) {
    this.target = target;

    // The message label uses the platform id android.R.id.message; if the layout lacks it, the
    // lookup throws IllegalStateException naming this field.
    target.mTxtMessage = Utils.findRequiredViewAsType(source, android.R.id.message, "field 'mTxtMessage'", TextView.class);
    target.mEtName = Utils.findRequiredViewAsType(source, 2131296736, "field 'mEtName'", EditText.class);
  }

  @Override
  public void unbind() {
    EditNameDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtMessage = null;
    target.mEtName = null;
  }
}
