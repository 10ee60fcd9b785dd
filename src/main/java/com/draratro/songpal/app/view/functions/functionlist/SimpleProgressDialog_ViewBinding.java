/*
 * Binds the progress dialog's two message texts and its progress bar during construction and nulls
 * them on unbind.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class SimpleProgressDialog_ViewBinding implements Unbinder {
  private SimpleProgressDialog target;

  /**
   * Expects a layout containing message1, message2 and progress. A missing id or wrong widget type
   * throws here, so the dialog's view must already be inflated when binding happens.
   */
  public SimpleProgressDialog_ViewBinding(SimpleProgressDialog target, View source) {
    this.target = target;

    target.message1 = Utils.findRequiredViewAsType(source, R.id.message1, "field 'message1'", TextView.class);
    target.message2 = Utils.findRequiredViewAsType(source, R.id.message2, "field 'message2'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  /**
   * Throws if called twice, because target was already cleared by the first call.
   */
  @Override
  public void unbind() {
    SimpleProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message1 = null;
    target.message2 = null;
    target.progress = null;
  }
}
