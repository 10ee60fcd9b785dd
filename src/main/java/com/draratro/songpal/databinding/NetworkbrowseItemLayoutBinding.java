/*
 * Binds a single item of a network browse list. inflate creates the view tree from the layout
 * resource and calls bind. bind finds five required child views by ID in a fixed order and stores
 * them with the RelativeLayout root. If any lookup returns null, bind skips the rest and throws a
 * NullPointerException carrying that view's resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class NetworkbrowseItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from browse_item_layout. The generic field names map to IDs as follows: frameLayout to
   * browse_frame, imageView to browse_icon, relativeLayout to browse_icon_layout and textView to
   * browse_item_text.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView textView;

  /**
   * Private, so every instance has passed the null checks in bind.
   */
  private NetworkbrowseItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageView, @NonNull RelativeLayout relativeLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.relativeLayout = relativeLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkbrowseItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkbrowseItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's root as the return value, which bind needs. Attaching
    // happens afterwards and only when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.networkbrowse_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkbrowseItemLayoutBinding bind(@NonNull View rootView) {
    // Records the ID under test so the failure path can look up its name.
    int id;
    missingId: {
      id = R.id.browse_item_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.browse_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.browse_icon;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Typed as RelativeLayout, so the view with this ID must be one, or the assignment throws
      // ClassCastException.
      id = R.id.browse_icon_layout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.browse_item_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout. A root of another type throws ClassCastException here.
      return new NetworkbrowseItemLayoutBinding((RelativeLayout) rootView, linearLayout,
          frameLayout, imageView, relativeLayout, textView);
    }
    // Only the first missing view is named. For example, if browse_frame is missing, the checks
    // for icon, icon layout and text never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
