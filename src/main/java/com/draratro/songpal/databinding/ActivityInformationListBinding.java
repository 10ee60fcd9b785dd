/*
 * Turns the activity_information_list layout into a binding that holds nothing but its
 * LinearLayout root, so callers reach inner views themselves. Both inflate overloads end in bind,
 * which only checks for null and casts the root, throwing ClassCastException for any other root
 * type.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;

/**
 * The information list screen: a toolbar (looked up by the activity itself) over the list fragment.
 */
public final class ActivityInformationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityInformationListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInformationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // without adding it. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_information_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformationListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityInformationListBinding((LinearLayout) rootView);
  }
}
