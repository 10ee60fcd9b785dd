/*
 * Wraps the multipoint add-device layout in typed view references. inflate builds the view tree
 * from the layout resource and passes its root to bind, which looks up each child by ID and stores
 * the results in final fields. Four views must exist or bind throws: title, image, subtitle and
 * scroll view. The other four may be absent, are stored as null, and their fields are marked
 * @Nullable.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class MultipointAddDeviceFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Null whenever the inflated layout lacks this view, so each use needs a null check. The same
   * holds for divider, contentLayout and secondaryLayout.
   */
  @Nullable
  public final ConstraintLayout primaryLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView imageView;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  @Nullable
  public final LinearLayout contentLayout;

  @NonNull
  public final ScrollView scrollView;

  @Nullable
  public final ConstraintLayout secondaryLayout;

  private MultipointAddDeviceFragmentBinding(@NonNull View rootView,
      @Nullable ConstraintLayout primaryLayout, @NonNull TextView titleText,
      @NonNull ImageView imageView, @Nullable View divider, @NonNull TextView subtitleText,
      @Nullable LinearLayout contentLayout, @NonNull ScrollView scrollView,
      @Nullable ConstraintLayout secondaryLayout) {
    this.rootView = rootView;
    this.primaryLayout = primaryLayout;
    this.titleText = titleText;
    this.imageView = imageView;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.secondaryLayout = secondaryLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MultipointAddDeviceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params generated by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultipointAddDeviceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root rather than the parent, and bind must
    // start from that root. The parent, if given, still supplies layout params. Attaching is then
    // done by hand. If attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.multipoint_add_device_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipointAddDeviceFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID of the required view being checked, so the code after the labeled block can
    // name the one that was not found.
    int id;
    missingId: {
      // Views present only in some layout variants are looked up without a null check.
      ConstraintLayout primaryLayout = ViewBindings.findChildViewById(rootView, R.id.primary_layout);

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.add_device_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Uses the content_frame ID for the field named divider and stores whatever is found,
      // possibly null.
      View divider = ViewBindings.findChildViewById(rootView, R.id.content_frame);

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      ConstraintLayout secondaryLayout = ViewBindings.findChildViewById(rootView, R.id.secondary_layout);

      // Reached only when each required lookup succeeded. Optional views are passed through as
      // found.
      return new MultipointAddDeviceFragmentBinding(rootView, primaryLayout, titleText, imageView,
          divider, subtitleText, contentLayout, scrollView, secondaryLayout);
    }
    // Each check breaks out at once, so only the first missing required view is reported. For
    // example, a tree without title_text gives a message ending in the package:id/title_text name
    // that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
