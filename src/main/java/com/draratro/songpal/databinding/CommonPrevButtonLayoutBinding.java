/*
 * Binds common_prev_button_layout, whose only view is its root Button, so the binding carries no
 * child fields and bind does no id lookups.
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

public final class CommonPrevButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonPrevButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonPrevButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonPrevButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the Button itself because attachToRoot is false; a given parent only
    // supplies its layout params.
    View root = inflater.inflate(R.layout.common_prev_button_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever the flag is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonPrevButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonPrevButtonLayoutBinding((Button) rootView);
  }
}
