/*
 * Binds a RelativeLayout header holding two mirrored sets of views: an image, a position icon and
 * a name for each side. bind checks the left set before the right, so a layout missing both
 * left_name and right_image is reported as missing left_name. All six views are required, the
 * binding is built only after every lookup succeeds, and the root must be a RelativeLayout for the
 * final cast.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The header of the stereo pair screens: the left and the right speaker.
 */
public final class GroupStereoBigHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The left-side fields and the right-side ones below share types, so swapping a left and a right
   * argument in the constructor would still compile.
   */
  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView leftPositionIcon;

  @NonNull
  public final TextView leftName;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ImageView rightPositionIcon;

  @NonNull
  public final TextView rightName;

  private GroupStereoBigHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView leftImage, @NonNull ImageView leftPositionIcon, @NonNull TextView leftName, @NonNull ImageView rightImage, @NonNull ImageView rightPositionIcon, @NonNull TextView rightName) {
    this.rootView = rootView;
    this.leftImage = leftImage;
    this.leftPositionIcon = leftPositionIcon;
    this.leftName = leftName;
    this.rightImage = rightImage;
    this.rightPositionIcon = rightPositionIcon;
    this.rightName = rightName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupStereoBigHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupStereoBigHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true; addView below then adds
    // the root as the parent's last child.
    View root = inflater.inflate(R.layout.group_stereo_big_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupStereoBigHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.left_image;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.left_position_icon;
      ImageView leftPositionIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftPositionIcon == null) {
        break missingId;
      }

      id = R.id.left_name;
      TextView leftName = ViewBindings.findChildViewById(rootView, id);
      if (leftName == null) {
        break missingId;
      }

      // First right-side check; reaching it means all three left views were found.
      id = R.id.right_image;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.right_position_icon;
      ImageView rightPositionIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightPositionIcon == null) {
        break missingId;
      }

      id = R.id.right_name;
      TextView rightName = ViewBindings.findChildViewById(rootView, id);
      if (rightName == null) {
        break missingId;
      }

      // The six views are passed in lookup order, left image first and right name last, matching
      // the constructor's parameters.
      return new GroupStereoBigHeaderBinding((RelativeLayout) rootView, leftImage, leftPositionIcon, leftName, rightImage, rightPositionIcon, rightName);
    }
    // getResourceName gives the full name of id, with package and type, not just the entry name,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
