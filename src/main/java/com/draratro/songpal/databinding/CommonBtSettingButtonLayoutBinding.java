/*
 * Binds common_bt_setting_button_layout, whose root view is itself a single Button, so the binding
 * exposes only that Button through getRoot and has no child fields to resolve.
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

public final class CommonBtSettingButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonBtSettingButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonBtSettingButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonBtSettingButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the Button itself for bind to wrap, while a given parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.common_bt_setting_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonBtSettingButtonLayoutBinding bind(@NonNull View rootView) {
    // NonNull is only an annotation, so a null argument is rejected here with a
    // NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonBtSettingButtonLayoutBinding((Button) rootView);
  }
}
