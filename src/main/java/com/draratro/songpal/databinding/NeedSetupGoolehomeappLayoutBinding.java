/*
 * Binds a setup prompt layout whose two buttons come from included layouts. inflate turns the
 * layout resource into a view tree and hands it to bind. bind resolves four plain views and an
 * image by ID. For each include, bind first finds the include's root view and then wraps it in
 * that include's own binding. All seven lookups are required. bind aborts at the first missing one
 * with a NullPointerException naming that ID.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class NeedSetupGoolehomeappLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed RelativeLayout, so the base_container view in this layout must be a RelativeLayout.
   * Otherwise the assignment from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Holds the nested binding for an included layout rather than a raw view. The button's inner
   * views are reached through this object. The same applies to doSetupButton.
   */
  @NonNull
  public final CommonDoNotSetupButtonBinding doNotSetupButton;

  @NonNull
  public final CommonDoSetupButtonBinding doSetupButton;

  @NonNull
  public final ImageView imageView;

  /**
   * Private, so construction happens only in bind, once both nested bindings exist.
   */
  private NeedSetupGoolehomeappLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull TextView titleText,
      @NonNull TextView descriptionText, @NonNull FrameLayout frameLayout,
      @NonNull CommonDoNotSetupButtonBinding doNotSetupButton,
      @NonNull CommonDoSetupButtonBinding doSetupButton, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.frameLayout = frameLayout;
    this.doNotSetupButton = doNotSetupButton;
    this.doSetupButton = doSetupButton;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NeedSetupGoolehomeappLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NeedSetupGoolehomeappLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the layout's own root. The parent only lends layout
    // params until the optional addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.need_setup_goolehomeapp_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeedSetupGoolehomeappLayoutBinding bind(@NonNull View rootView) {
    // Tracks the ID being checked, so a failure can report the exact view that was missing.
    int id;
    missingId: {
      id = R.id.base_container;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.setup_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.do_not_setup_button;
      // The include's root is found as a plain View and null-checked first. That way, if the
      // include is missing, the error names this ID rather than failing inside the nested bind.
      View doNotSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (doNotSetupButton == null) {
        break missingId;
      }
      // Handed to the nested binding's bind. The result, not the view, is what gets stored.
      CommonDoNotSetupButtonBinding binding_doNotSetupButton = CommonDoNotSetupButtonBinding.bind(doNotSetupButton);

      id = R.id.do_setup_button;
      View doSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (doSetupButton == null) {
        break missingId;
      }
      CommonDoSetupButtonBinding binding_doSetupButton = CommonDoSetupButtonBinding.bind(doSetupButton);

      id = R.id.setup_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded. The root cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new NeedSetupGoolehomeappLayoutBinding((RelativeLayout) rootView, contentLayout,
          titleText, descriptionText, frameLayout, binding_doNotSetupButton, binding_doSetupButton,
          imageView);
    }
    // Builds the message from the resource name of the last ID assigned, which is the lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
