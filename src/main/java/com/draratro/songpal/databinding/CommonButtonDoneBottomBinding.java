/*
 * Binds common_button_done_bottom, a layout whose root is a lone Button; getRoot returns that
 * Button and there are no child views to look up.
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

public final class CommonButtonDoneBottomBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonButtonDoneBottomBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonButtonDoneBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonButtonDoneBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching keeps the returned view the Button itself rather than the parent; parent only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.common_button_done_bottom, parent, false);
    // When the flag is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonButtonDoneBottomBinding bind(@NonNull View rootView) {
    // Rejects null at run time, since the NonNull annotation is not enforced by the language.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonButtonDoneBottomBinding((Button) rootView);
  }
}
