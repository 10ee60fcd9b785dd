/*
 * Binds one information row of an overflow menu list. inflate builds the row from its layout
 * resource and passes it to bind. bind requires five child views: an inner layout, three images
 * and a text. It stops with a NullPointerException naming the first one it cannot find. The row's
 * root must be a LinearLayout because it is cast before construction.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class OverflowMenuListInformationItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A separate field from the private root. getRoot returns the root, while this field holds the
   * view with the information_item_layout ID.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView textView;

  /**
   * Private, so only bind creates instances, and only after all five lookups succeeded.
   */
  private OverflowMenuListInformationItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull ImageView iconImage,
      @NonNull ImageView arrowImage, @NonNull ImageView badgeImage, @NonNull TextView textView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.iconImage = iconImage;
    this.arrowImage = arrowImage;
    this.badgeImage = badgeImage;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverflowMenuListInformationItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverflowMenuListInformationItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the row's own root, which bind searches. Attaching follows only
    // when requested, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.overflow_menu_list_information_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverflowMenuListInformationItemLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the failure path can name it.
    int id;
    missingId: {
      id = R.id.information_item_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.arrow_image;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      // The three images are checked in the order icon, arrow, badge, so the earliest missing one
      // is the one reported.
      id = R.id.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.information_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. A different root type throws ClassCastException.
      return new OverflowMenuListInformationItemLayoutBinding((LinearLayout) rootView, linearLayout,
          iconImage, arrowImage, badgeImage, textView);
    }
    // getResourceName gives the package:id/entry form. For example, a missing information_text
    // produces a message ending in :id/information_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
