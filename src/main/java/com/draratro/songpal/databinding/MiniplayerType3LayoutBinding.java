/*
 * Binds a layout with an ImageView and a TextView under a RelativeLayout root, with the root also
 * serving as the content view. bind performs two id lookups and throws with the name of the first
 * one that fails.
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

public final class MiniplayerType3LayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final TextView titleText;

  /**
   * Same object as rootView; bind does not search for it.
   */
  @NonNull
  public final RelativeLayout contentView;

  private MiniplayerType3LayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView artworkView, @NonNull TextView titleText,
      @NonNull RelativeLayout contentView) {
    this.rootView = rootView;
    this.artworkView = artworkView;
    this.titleText = titleText;
    this.contentView = contentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerType3LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching; the caller gets a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerType3LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the new root itself, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.C3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerType3LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run Q8 then S8, and id holds whichever was attempted last when a break occurs.
      id = R.id.Q8;
      ImageView artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = R.id.S8;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The Type1, Type2 and Type5 bindings look up R.id.T8 for contentView; this one uses the
      // root itself instead. The cast runs only after both lookups pass.
      RelativeLayout contentView = (RelativeLayout) rootView;

      // The cast root is passed twice, as the private root and as contentView.
      return new MiniplayerType3LayoutBinding(contentView, artworkView, titleText, contentView);
    }
    // Reached only through a break, with id set to R.id.Q8 or R.id.S8.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
