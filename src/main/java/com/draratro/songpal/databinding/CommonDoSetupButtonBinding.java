/*
 * Binds common_do_setup_button, whose root is a single Button, giving callers that Button typed
 * through getRoot with no children to resolve.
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

public final class CommonDoSetupButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private CommonDoSetupButtonBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDoSetupButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDoSetupButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the Button itself, which bind then wraps; parent
    // only informs layout params.
    View root = inflater.inflate(R.layout.common_do_setup_button, parent, false);
    if (attachToParent) {
      // A true flag needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDoSetupButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a Button.
    return new CommonDoSetupButtonBinding((Button) rootView);
  }
}
