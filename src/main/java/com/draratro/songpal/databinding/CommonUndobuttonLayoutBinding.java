/*
 * Binds common_undobutton_layout, whose root is a single Button; both inflate overloads end in
 * bind, which only null-checks and casts.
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

public final class CommonUndobuttonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonUndobuttonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonUndobuttonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonUndobuttonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the Button itself for bind to wrap, while a given parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.common_undobutton_layout, parent, false);
    if (attachToParent) {
      // A true flag requires a non-null parent or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonUndobuttonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonUndobuttonLayoutBinding((Button) rootView);
  }
}
