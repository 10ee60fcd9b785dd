/*
 * Binds a RelativeLayout row whose five required children, from an inner container to a
 * RadioButton, are looked up by id in a fixed order. The binding exists only if every one is
 * found; otherwise a NullPointerException names the first absent id. Both inflate overloads end in
 * bind, differing only in whether a parent supplies layout params and receives the row.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceImageView;

/**
 * A speaker row of the player list: image, name, status and choice.
 */
public final class GroupMcItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A RelativeLayout nested inside rootView and separate from it; rootView itself is reached only
   * through getRoot.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final DeviceImageView image;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusText;

  /**
   * Each row binds its own RadioButton; nothing in this class groups them, so exclusivity across
   * rows is not handled here.
   */
  @NonNull
  public final RadioButton radioButton;

  private GroupMcItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container, @NonNull DeviceImageView image, @NonNull TextView nameText, @NonNull TextView statusText, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.nameText = nameText;
    this.statusText = statusText;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupMcItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupMcItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.group_mc_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupMcItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.image;
      // The generic lookup casts to DeviceImageView on assignment, so a different view class under
      // this id throws ClassCastException instead of breaking out.
      DeviceImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; for example, a missing status_text
      // stops at the fourth check and radio_button is never searched.
      return new GroupMcItemBinding((RelativeLayout) rootView, container, image, nameText, statusText, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
