/*
 * Binds common_cancel_button_layout, a layout made of one Button, and exposes that Button as the
 * root; both inflate overloads end in bind, which only checks for null and casts.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;

public final class CommonCancelButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonCancelButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonCancelButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonCancelButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the result is the Button, not the parent, which is the view bind
    // must cast.
    View root = inflater.inflate(R.layout.common_cancel_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonCancelButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Catches a null view here, since the annotation alone does not stop one.
      throw new NullPointerException("rootView");
    }

    return new CommonCancelButtonLayoutBinding((Button) rootView);
  }
}
