package com.draratro.songpal.app.view.speech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Both views are required. A missing view fails the bind instead of leaving the field null. unbind
 * clears both fields.
 */
public class SmartExtrasEventReadingActivity$$ViewBinder<T extends SmartExtrasEventReadingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131690223, "field 'mSenderTextView'");
    target.mSenderTextView = finder.castView(view, 2131690223, "field 'mSenderTextView'");
    view = finder.findRequiredView(source, 2131690221, "field 'mIconImageView'");
    target.mIconImageView = finder.castView(view, 2131690221, "field 'mIconImageView'");
  }

  @Override public void unbind(T target) {
    target.mSenderTextView = null;
    target.mIconImageView = null;
  }
}
