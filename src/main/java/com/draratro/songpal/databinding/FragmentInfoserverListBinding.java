/*
 * Wraps a list screen whose root is a RelativeLayout, holding six required child views, one of
 * them a nested BrowseDlnaItemBinding. Both inflate overloads lead to bind. bind looks up each
 * child by id in a fixed order. It either returns a fully filled binding or throws, naming the
 * first id it could not find. All fields are final and set once by the private constructor, so a
 * binding never changes after bind returns it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * Instances come only from bind. Every public field is therefore non-null once a caller holds a
 * binding.
 */
public final class FragmentInfoserverListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ViewAnimator viewAnimator;

  /**
   * Stores a nested binding rather than the raw view. BrowseDlnaItemBinding.bind resolved its
   * children while this binding was built.
   */
  @NonNull
  public final BrowseDlnaItemBinding dlnaItem;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView imageView;

  private FragmentInfoserverListBinding(@NonNull RelativeLayout root,
      @NonNull FrameLayout frameContainer, @NonNull ListView listView,
      @NonNull ViewAnimator viewAnimator, @NonNull BrowseDlnaItemBinding dlnaItem,
      @NonNull ProgressBar progressBar, @NonNull ImageView imageView) {
    this.root = root;
    this.frameContainer = frameContainer;
    this.listView = listView;
    this.viewAnimator = viewAnimator;
    this.dlnaItem = dlnaItem;
    this.progressBar = progressBar;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentInfoserverListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoserverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, so the parent only supplies layout params during inflation.
    // When attachToParent is true the parent is dereferenced, so it must then be non-null.
    View root = inflater.inflate(R.layout.I1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoserverListBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so breaking out of this labeled block lets
    // the code below name the missing view. For example, if the n1 lookup succeeds and the S2
    // lookup returns null, id is R.id.S2 at the break.
    missingId: {
      id = R.id.n1;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.S2;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.N7;
      ViewAnimator viewAnimator = ViewBindings.findChildViewById(rootView, id);
      if (viewAnimator == null) {
        break missingId;
      }

      View dlnaItem = ViewBindings.findChildViewById(rootView, id = R.id.A9);
      if (dlnaItem == null) {
        break missingId;
      }
      // Runs only after the null check. The nested bind can itself throw if the item layout lacks
      // one of its own required children.
      BrowseDlnaItemBinding binding_dlnaItem = BrowseDlnaItemBinding.bind(dlnaItem);

      id = R.id.Fa;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.Vb;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentInfoserverListBinding((RelativeLayout) rootView, frameContainer, listView,
          viewAnimator, binding_dlnaItem, progressBar, imageView);
    }
    // Reached only through a break, because the block otherwise returns. getResourceName turns the
    // integer id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
