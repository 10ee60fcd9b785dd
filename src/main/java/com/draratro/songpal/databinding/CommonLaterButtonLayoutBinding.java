/*
 * Binds common_later_button_layout, a layout consisting of one Button used as its root; both
 * inflate overloads funnel into bind, which checks for null and casts.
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

public final class CommonLaterButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonLaterButtonLayoutBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonLaterButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonLaterButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false the inflater hands back the Button, not the parent, which bind
    // must receive.
    View root = inflater.inflate(R.layout.common_later_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonLaterButtonLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // The annotation does not stop null at run time, so it is rejected here by name.
      throw new NullPointerException("rootView");
    }

    return new CommonLaterButtonLayoutBinding((Button) rootView);
  }
}
