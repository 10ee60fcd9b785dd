/*
 * Inflates or binds the WLAN completion screen and exposes an optional container, an OK button
 * binding and two text views. bind first fetches the container without a check, then requires
 * ok_button, completion_title and body_text in that order, throwing at the first missing one.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class BlesetupWlanCompletionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Null when the layout has no container_layout view.
   */
  @Nullable
  public final RelativeLayout containerLayout;

  @NonNull
  public final CommonOkButtonLayoutBinding okButton;

  /**
   * Filled from the view with id completion_title.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bodyText;

  private BlesetupWlanCompletionBinding(@NonNull RelativeLayout rootView,
      @Nullable RelativeLayout containerLayout, @NonNull CommonOkButtonLayoutBinding okButton,
      @NonNull TextView titleText, @NonNull TextView bodyText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.okButton = okButton;
    this.titleText = titleText;
    this.bodyText = bodyText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlesetupWlanCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlesetupWlanCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.blesetup_wlan_completion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlesetupWlanCompletionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Optional view: may be absent from some layout variants.
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView,
          R.id.container_layout);

      // First assignment to id; the optional lookup above runs before it, so a break can only
      // follow a required lookup.
      id = R.id.ok_button;
      View okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }
      // Wrapped only once ok_button is known to exist.
      CommonOkButtonLayoutBinding binding_okButton = CommonOkButtonLayoutBinding.bind(okButton);

      id = R.id.completion_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; containerLayout may pass through as null.
      return new BlesetupWlanCompletionBinding((RelativeLayout) rootView, containerLayout,
          binding_okButton, titleText, bodyText);
    }
    // With ok_button missing, this reports ok_button even if the other two are missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
