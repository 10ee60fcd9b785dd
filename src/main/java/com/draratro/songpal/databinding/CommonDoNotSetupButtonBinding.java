/*
 * Binds common_do_not_setup_button, a layout consisting of one Button that serves as the root;
 * there are no child fields, so bind needs no id lookups.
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

public final class CommonDoNotSetupButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonDoNotSetupButtonBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDoNotSetupButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDoNotSetupButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated Button rather than the parent because attachToRoot is false; attaching
    // happens afterwards if asked.
    View root = inflater.inflate(R.layout.common_do_not_setup_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDoNotSetupButtonBinding bind(@NonNull View rootView) {
    // A null view stops here with a NullPointerException instead of producing a binding with a
    // null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonDoNotSetupButtonBinding((Button) rootView);
  }
}
