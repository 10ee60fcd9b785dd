/*
 * Binds the message text view and link text view of an ErrorWithLinkDialogFragment from its root
 * view and clears them again. The constructor must run before the fragment uses either field, and
 * unbind may be called only once.
 */
package com.draratro.songpal.app.view.concierge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ErrorWithLinkDialogFragment_ViewBinding implements Unbinder {
  private ErrorWithLinkDialogFragment target;

  public ErrorWithLinkDialogFragment_ViewBinding(ErrorWithLinkDialogFragment target,
      View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, 2131296734, "field 'mText'", TextView.class);
    target.mConciergeLink = Utils.findRequiredViewAsType(source, 2131296956, "field 'mConciergeLink'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorWithLinkDialogFragment target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mConciergeLink = null;
  }
}
