/*
 * Binds the sender text view and the icon image view of the event reading activity to its fields;
 * unbind nulls both fields and throws if it is called a second time.
 */
package com.draratro.songpal.app.view.speech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.draratro.songpal.R;

public class SmartExtrasEventReadingActivity_ViewBinding implements Unbinder {
  private SmartExtrasEventReadingActivity target;

  public SmartExtrasEventReadingActivity_ViewBinding(final SmartExtrasEventReadingActivity target, View source) {
    this.target = target;


    View view;
    // Both views are required: a missing id or a view of the wrong class throws while binding, and
    // the exception message names the field.
    view = Utils.findRequiredView(source, R.id.reading_sender, "field 'mSenderTextView'");
    target.mSenderTextView = Utils.castView(view, R.id.reading_sender, "field 'mSenderTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reading_icon_image, "field 'mIconImageView'");
    target.mIconImageView = Utils.castView(view, R.id.reading_icon_image, "field 'mIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SmartExtrasEventReadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a repeated unbind hits the check
    // above.
    this.target = null;

    target.mSenderTextView = null;
    target.mIconImageView = null;
  }
}
