/*
 * Binds the layout R.layout.H1 to six required child references. Unlike the other bindings here,
 * the root is kept as a plain View and never cast, so bind accepts a root of any view type. bind
 * checks the ids from R.id.z1 to R.id.mb in order and throws a NullPointerException naming the
 * first one it cannot find. The inflate methods inflate the layout detached, attach it on request,
 * and then call bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class FragmentFunctionSelectionBinding implements ViewBinding {
  /**
   * Typed as View, so getRoot gives no layout-specific type and callers that need one must cast it
   * themselves.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final FrameLayout firstFrameLayout;

  /**
   * Any view under R.id.z5 qualifies, since it is not checked against a narrower type.
   */
  @NonNull
  public final View view;

  @NonNull
  public final FrameLayout secondFrameLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentFunctionSelectionBinding(@NonNull View rootView, @NonNull Button button,
      @NonNull FrameLayout firstFrameLayout, @NonNull View view,
      @NonNull FrameLayout secondFrameLayout, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.button = button;
    this.firstFrameLayout = firstFrameLayout;
    this.view = view;
    this.secondFrameLayout = secondFrameLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFunctionSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFunctionSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is required when attachToParent is true; otherwise it only shapes the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.H1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFunctionSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.z1;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // If R.id.Q2 is missing, id already holds Q2 when the block is left, so the message names it
      // and z5, A5, K6 and mb are never checked.
      id = R.id.Q2;
      FrameLayout firstFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstFrameLayout == null) {
        break missingId;
      }

      id = R.id.z5;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.A5;
      FrameLayout secondFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondFrameLayout == null) {
        break missingId;
      }

      id = R.id.K6;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.mb;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView is passed uncast, so success depends only on the six lookups above.
      return new FragmentFunctionSelectionBinding(rootView, button, firstFrameLayout, view,
          secondFrameLayout, progressBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
