/*
 * Inflates or binds the device Wi-Fi mode screen and exposes its nine child views, two of them as
 * nested button bindings, through final fields. inflate always ends in bind, which checks required
 * ids one after another and stops at the first absent one, reporting it through a
 * NullPointerException; only a fully resolved tree yields an instance.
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
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class BlesetupDevicewifimodeLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming view to fill it, so the layout's top element must
   * be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final CommonCancelButtonLayoutBinding cancelButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CommonNextButtonLayoutBinding nextButton;

  @NonNull
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView detailText;

  /**
   * Filled from the view with id wifi_mode_image, which bind looks up last of all the required
   * views.
   */
  @NonNull
  public final ImageView imageView;

  private BlesetupDevicewifimodeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerLayout,
      @NonNull CommonCancelButtonLayoutBinding cancelButton, @NonNull FrameLayout frameLayout,
      @NonNull TextView titleText, @NonNull CommonNextButtonLayoutBinding nextButton,
      @NonNull InnersizeChkScrollView scrollView, @NonNull TextView subtitleText,
      @NonNull TextView detailText, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.cancelButton = cancelButton;
    this.frameLayout = frameLayout;
    this.titleText = titleText;
    this.nextButton = nextButton;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlesetupDevicewifimodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlesetupDevicewifimodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps root as the layout's own top view; with attachToRoot true the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.blesetup_devicewifimode_layout, parent, false);
    // When true, parent must be non-null because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlesetupDevicewifimodeLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each id assignment precedes its lookup so that a break leaves id naming exactly the view
      // that failed; the first required check here is container_layout.
      id = R.id.container_layout;
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      View cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      // Wrapped only once the view is known to exist; the binding, not the raw view, is what the
      // constructor stores.
      CommonCancelButtonLayoutBinding binding_cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButton);

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.next_button;
      View nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }
      CommonNextButtonLayoutBinding binding_nextButton = CommonNextButtonLayoutBinding.bind(nextButton);

      id = R.id.scroll_view;
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // If only this image is missing, all earlier lookups succeed and the message names
      // wifi_mode_image.
      id = R.id.wifi_mode_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Every reference passed here is non-null, matching the @NonNull fields, since each was
      // checked before this line.
      return new BlesetupDevicewifimodeLayoutBinding((RelativeLayout) rootView, containerLayout,
          binding_cancelButton, frameLayout, titleText, binding_nextButton, scrollView,
          subtitleText, detailText, imageView);
    }
    // Runs only after a break, with id holding the failed lookup's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
