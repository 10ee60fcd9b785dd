/*
 * Wraps an inflated common_activity_layout tree, holding its LinearLayout root plus the
 * contentLayout and contentView children, so callers reach them without doing their own lookups.
 * Both inflate overloads inflate the layout and hand the root to bind. bind resolves each child by
 * id and throws if either is absent, so every field of a built binding is non-null.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CommonActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final View contentView;

  private CommonActivityLayoutBinding(@NonNull LinearLayout root,
      @NonNull RelativeLayout contentLayout, @NonNull View contentView) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.contentView = contentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CommonActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout's own root rather than the parent,
    // which is what bind needs; passing parent still lets layout params be derived from it.
    View root = inflater.inflate(R.layout.common_activity_layout, parent, false);
    // A true flag with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActivityLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.contentView;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      return new CommonActivityLayoutBinding((LinearLayout) rootView, contentLayout, contentView);
    }
    // If, say, contentView is absent, id still holds R.id.contentView, so the message ends with
    // its full resource name in the form package:id/contentView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
