/*
 * Binds a RelativeLayout root with a content layout, a fragment container and a buttons bar, which
 * gets its own binding. bind leaves contentLayout and buttonsBar null when their views are absent,
 * so code using those two fields must check them. The inflate overloads inflate R.layout.k5 and
 * pass the root to bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class StereoCreationLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Null when no view with R.id.v5 is found under the root.
   */
  public final GroupButtonsBackOkLayoutBinding buttonsBar;

  public final LinearLayout contentLayout;

  public final FrameLayout fragmentContainer;

  private StereoCreationLayoutBinding(RelativeLayout rootView,
      GroupButtonsBackOkLayoutBinding buttonsBar,
      LinearLayout contentLayout, FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.buttonsBar = buttonsBar;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static StereoCreationLayoutBinding bind(View rootView) {
    // Only the fragment container is required; the other views may be absent.
    int id;
    missingId: {
      id = R.id.S1;
      // There is no null check here, so a missing content layout is stored as null rather than
      // reported.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.t5;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      // When this breaks, id still holds R.id.t5, so the exception names the fragment container.
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.v5;
      View buttonsBar = ViewBindings.findChildViewById(rootView, id);
      GroupButtonsBackOkLayoutBinding binding_buttonsBar;
      if (buttonsBar != null) {
        binding_buttonsBar = GroupButtonsBackOkLayoutBinding.bind(buttonsBar);
      } else {
        binding_buttonsBar = null;
      }

      return new StereoCreationLayoutBinding((RelativeLayout) rootView, binding_buttonsBar,
          contentLayout, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static StereoCreationLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StereoCreationLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root for bind; with attachToParent
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.k5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
