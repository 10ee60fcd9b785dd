/*
 * Binds common_remove_button_layout, a layout made of one Button serving as the root, giving
 * callers that Button typed through getRoot and nothing else.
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

public final class CommonRemoveButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonRemoveButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonRemoveButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonRemoveButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the result is the Button, not the parent, which is what bind must
    // wrap.
    View root = inflater.inflate(R.layout.common_remove_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonRemoveButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Null is rejected here at run time, since the annotation alone does not prevent it.
      throw new NullPointerException("rootView");
    }

    return new CommonRemoveButtonLayoutBinding((Button) rootView);
  }
}
