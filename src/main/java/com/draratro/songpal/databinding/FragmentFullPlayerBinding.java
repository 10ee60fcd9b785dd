/*
 * Binds the layout R.layout.G1, whose root is a GestureControlView holding one required
 * FrameLayout under R.id.X4. bind performs that single lookup and throws a NullPointerException
 * naming X4 if it fails. Otherwise it returns a holder in which the root and the
 * gestureControlView field are the same object.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.GestureControlView;

public final class FragmentFullPlayerBinding implements ViewBinding {
  @NonNull
  private final GestureControlView rootView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Same instance as rootView; bind does no separate lookup for it.
   */
  @NonNull
  public final GestureControlView gestureControlView;

  private FragmentFullPlayerBinding(@NonNull GestureControlView rootView,
      @NonNull FrameLayout frameLayout, @NonNull GestureControlView gestureControlView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.gestureControlView = gestureControlView;
  }

  @Override
  @NonNull
  public GestureControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is required when attachToParent is true; attaching after inflation keeps
    // the inflated root as bind's input.
    View root = inflater.inflate(R.layout.G1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.X4;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // rootView is cast twice, once for the private root and once for the public field, so a root
      // that is not a GestureControlView throws ClassCastException here.
      return new FragmentFullPlayerBinding((GestureControlView) rootView, frameLayout, (GestureControlView) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
