/*
 * Binds common_google_cast_button, whose root is a single CenteredTextDrawableButton rather than a
 * plain Button, so getRoot returns that app view type and there are no child fields.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.CenteredTextDrawableButton;

public final class CommonGoogleCastButtonBinding implements ViewBinding {
  @NonNull
  private final CenteredTextDrawableButton rootView;

  private CommonGoogleCastButtonBinding(@NonNull CenteredTextDrawableButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CenteredTextDrawableButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonGoogleCastButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonGoogleCastButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the CenteredTextDrawableButton itself, which is what
    // bind casts; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.common_google_cast_button, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonGoogleCastButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails this cast with a ClassCastException, so the layout's
    // root must stay a CenteredTextDrawableButton.
    return new CommonGoogleCastButtonBinding((CenteredTextDrawableButton) rootView);
  }
}
