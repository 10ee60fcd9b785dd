/*
 * Binds concierge_executing_dialog, a RelativeLayout root with one required TextView,
 * message_text, exposed as messageText. Both inflate overloads pass the inflated root to bind,
 * which looks the TextView up by id and either builds the binding or throws, so no binding exists
 * with a null messageText.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class ConciergeExecutingDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView messageText;

  private ConciergeExecutingDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConciergeExecutingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConciergeExecutingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation returns the RelativeLayout itself, which bind needs as its
    // root; parent only shapes layout params.
    View root = inflater.inflate(R.layout.concierge_executing_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConciergeExecutingDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast only after the child lookup succeeds; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new ConciergeExecutingDialogBinding((RelativeLayout) rootView, messageText);
    }
    // If message_text is absent, id still holds R.id.message_text, so the thrown message ends with
    // a name of the form package:id/message_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
