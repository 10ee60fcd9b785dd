/*
 * Fills an Alexa progress dialog's progress bar and first message text view from its layout and
 * clears both fields on unbind. It attaches no listeners. A missing or wrongly typed view makes
 * the constructor throw IllegalStateException, and a second unbind call also throws.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AlexaProgressDialog_ViewBinding implements Unbinder {
  private AlexaProgressDialog target;

  public AlexaProgressDialog_ViewBinding(AlexaProgressDialog target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, 2131297292, "field 'progress'", ProgressBar.class);
    target.message1 = Utils.findRequiredViewAsType(source, 2131297047, "field 'message1'", TextView.class);
  }

  @Override
  public void unbind() {
    AlexaProgressDialog target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.progress = null;
    target.message1 = null;
  }
}
