/*
 * Inflates or binds a DLNA browse item whose root is a LinearLayout, exposing its icon, action
 * button and title as final fields; bind requires dlna_item_icon, action_button and
 * dlna_item_title in that order and throws at the first one absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BrowseDlnaItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final TextView titleText;

  private BrowseDlnaItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull ImageButton actionButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.actionButton = actionButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowseDlnaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment; the caller adds the root where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowseDlnaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent while not attaching lets it supply layout params, and the returned view
    // stays the item's own root.
    View root = inflater.inflate(R.layout.browse_dlna_item, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowseDlnaItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The icon is checked first, so a missing icon is reported even if the title is also
      // missing.
      id = R.id.dlna_item_icon;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.action_button;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.dlna_item_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; a different root type throws ClassCastException.
      return new BrowseDlnaItemBinding((LinearLayout) rootView, imageView, actionButton, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
