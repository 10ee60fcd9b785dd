/*
 * Wraps an inflated layout whose root is a FrameLayout and exposes two FrameLayouts and two
 * ImageViews found inside it. inflate hands the new root to bind, which looks up the four children
 * in turn and either builds the binding or throws with the first absent id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class LpImgSwitcherBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  private LpImgSwitcherBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout firstFrame,
      @NonNull FrameLayout secondFrame, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage) {
    this.rootView = rootView;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LpImgSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LpImgSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new root rather than parent, so bind always
    // receives the layout's own top view; attaching is done separately below.
    View root = inflater.inflate(R.layout.w3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LpImgSwitcherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup so the exception can name the one not found; the order
      // c5, d5, Y5, Z5 decides which id is reported when several are missing.
      id = R.id.c5;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = R.id.d5;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = R.id.Y5;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.Z5;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      // The root is cast only after all four lookups pass, so a root that is not a FrameLayout
      // yields ClassCastException rather than the missing-view error.
      return new LpImgSwitcherBinding((FrameLayout) rootView, firstFrame, secondFrame, firstImage,
          secondImage);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
