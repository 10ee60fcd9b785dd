/*
 * Inflates or wraps the alexa_initial_setup_confirmation_layout layout and binds its twelve
 * required child views. These run from the icon and texts, through three scroll views with their
 * dividers, to the two buttons. Both inflate overloads end in bind, which looks the views up in
 * that order and builds the binding only when none is missing. Views kept as plain View accept any
 * widget type; the others must match the declared class.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * The confirmation page of the Alexa setup.
 */
public final class AlexaInitialSetupConfirmationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView productNameText;

  @NonNull
  public final ScrollView firstScrollView;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final ScrollView secondScrollView;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final ScrollView thirdScrollView;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button nextButton;

  private AlexaInitialSetupConfirmationLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView productNameText, @NonNull ScrollView firstScrollView, @NonNull View firstDivider, @NonNull ScrollView secondScrollView, @NonNull View secondDivider, @NonNull ScrollView thirdScrollView, @NonNull View thirdDivider, @NonNull Button cancelButton, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.productNameText = productNameText;
    this.firstScrollView = firstScrollView;
    this.firstDivider = firstDivider;
    this.secondScrollView = secondScrollView;
    this.secondDivider = secondDivider;
    this.thirdScrollView = thirdScrollView;
    this.thirdDivider = thirdDivider;
    this.cancelButton = cancelButton;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupConfirmationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupConfirmationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent only supplying layout params. Attaching happens
    // explicitly when attachToParent is true, and a null parent then throws NullPointerException
    // from addView.
    View root = inflater.inflate(R.layout.alexa_initial_setup_confirmation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupConfirmationLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon_image;
      // Lookups run in the same order as the fields. A layout missing both icon_image and
      // next_button is reported as missing icon_image, and nothing after it is searched.
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.product_name_text;
      TextView productNameText = ViewBindings.findChildViewById(rootView, id);
      if (productNameText == null) {
        break missingId;
      }

      // The three scroll views and the three dividers are each found by their own id.
      // first_divider being present says nothing about second_divider or third_divider, and each
      // one must exist on its own.
      id = R.id.first_scroll_view;
      ScrollView firstScrollView = ViewBindings.findChildViewById(rootView, id);
      if (firstScrollView == null) {
        break missingId;
      }

      id = R.id.first_divider;
      // firstDivider is kept as plain View, so only its presence is checked.
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.second_scroll_view;
      ScrollView secondScrollView = ViewBindings.findChildViewById(rootView, id);
      if (secondScrollView == null) {
        break missingId;
      }

      id = R.id.second_divider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.third_scroll_view;
      ScrollView thirdScrollView = ViewBindings.findChildViewById(rootView, id);
      if (thirdScrollView == null) {
        break missingId;
      }

      id = R.id.third_divider;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      // cancel_button and next_button are cast to Button at assignment. A view of another class
      // under either id throws ClassCastException instead of the missing-view error.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // All twelve lookups have succeeded by this point. The root cast to RelativeLayout throws
      // ClassCastException for any other root type.
      return new AlexaInitialSetupConfirmationLayoutBinding((RelativeLayout) rootView, iconImage, titleText, descriptionText, productNameText, firstScrollView, firstDivider, secondScrollView, secondDivider, thirdScrollView, thirdDivider, cancelButton, nextButton);
    }
    // id still holds the value set just before the failed lookup, so its resource name identifies
    // which of the twelve views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
