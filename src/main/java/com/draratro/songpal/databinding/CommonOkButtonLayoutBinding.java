/*
 * Binds common_ok_button_layout, a single Button root exposed by getRoot; inflate produces the
 * view and bind wraps it after a null check.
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

public final class CommonOkButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonOkButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonOkButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonOkButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the Button, which bind casts, rather
    // than the parent.
    View root = inflater.inflate(R.layout.common_ok_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonOkButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Stops a null argument with a NullPointerException naming rootView.
      throw new NullPointerException("rootView");
    }

    return new CommonOkButtonLayoutBinding((Button) rootView);
  }
}
