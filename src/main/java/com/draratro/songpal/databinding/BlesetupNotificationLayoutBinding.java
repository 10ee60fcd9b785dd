/*
 * Inflates or binds the notification screen and exposes its views, including cancel and previous
 * button bindings, as final fields. bind checks seven required ids in order and throws at the
 * first absent one, while one content layout is fetched without a check and may be null. Because
 * the optional lookup never assigns id, it can never appear in the missing-view message.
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

public final class BlesetupNotificationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  /**
   * Filled from the view with id container_layout, typed only as View.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButton;

  /**
   * Null when notification_content_layout is absent; callers must check before use.
   */
  @Nullable
  public final RelativeLayout containerLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final CommonPrevButtonLayoutBinding prevButton;

  private BlesetupNotificationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView titleText, @NonNull View overlayView,
      @NonNull CommonCancelButtonLayoutBinding cancelButton,
      @Nullable RelativeLayout containerLayout, @NonNull FrameLayout frameLayout,
      @NonNull TextView bodyText, @NonNull CommonPrevButtonLayoutBinding prevButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleText = titleText;
    this.overlayView = overlayView;
    this.cancelButton = cancelButton;
    this.containerLayout = containerLayout;
    this.frameLayout = frameLayout;
    this.bodyText = bodyText;
    this.prevButton = prevButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlesetupNotificationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlesetupNotificationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached so the returned view is the layout root; attaching, if asked, happens by hand
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.blesetup_notification_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlesetupNotificationLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.notification_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The field titleText comes from notification_title, while bodyText later comes from
      // title_text.
      id = R.id.notification_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.container_layout;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      // The nested bind runs only after cancel_button is found.
      CommonCancelButtonLayoutBinding binding_cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButton);

      // Optional view: may be absent from some layout variants.
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView,
          R.id.notification_content_layout);

      // A null from the optional lookup above does not break out; the required checks resume here
      // with id reassigned.
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.prev_button;
      View prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }
      CommonPrevButtonLayoutBinding binding_prevButton = CommonPrevButtonLayoutBinding.bind(prevButton);

      // containerLayout is the only argument that may be null here.
      return new BlesetupNotificationLayoutBinding((RelativeLayout) rootView, imageView, titleText,
          overlayView, binding_cancelButton, containerLayout, frameLayout, bodyText,
          binding_prevButton);
    }
    // id here is always one of the seven required ids, because only they are assigned to it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
