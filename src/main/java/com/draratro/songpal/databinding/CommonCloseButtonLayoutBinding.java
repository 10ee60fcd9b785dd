/*
 * Binds common_close_button_layout, whose only view is its root Button, returned by getRoot;
 * inflate builds the view and bind wraps it after a null check.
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

public final class CommonCloseButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonCloseButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonCloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonCloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The Button itself comes back because it is not attached during inflation; a given parent
    // still supplies its layout params.
    View root = inflater.inflate(R.layout.common_close_button_layout, parent, false);
    if (attachToParent) {
      // Adding to a null parent would throw, so a true flag needs a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonCloseButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonCloseButtonLayoutBinding((Button) rootView);
  }
}
