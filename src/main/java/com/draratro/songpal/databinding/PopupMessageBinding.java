/*
 * Wraps an inflated popup_message layout with a FrameLayout root and its single required message
 * TextView. The binding is built through inflate or by binding an existing root.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PopupMessageBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView messageView;

  private PopupMessageBinding(FrameLayout rootView, TextView messageView) {
    this.rootView = rootView;
    this.messageView = messageView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PopupMessageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupMessageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. With attachToParent true, it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.popup_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupMessageBinding bind(View rootView) {
    // With a single required view there is no labeled block. A missing message_view throws at
    // once, with its resource name in the message.
    int id = R.id.message_view;
    TextView messageView = ViewBindings.findChildViewById(rootView, id);
    if (messageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout, or this cast throws after the lookup has succeeded.
    return new PopupMessageBinding((FrameLayout) rootView, messageView);
  }
}
