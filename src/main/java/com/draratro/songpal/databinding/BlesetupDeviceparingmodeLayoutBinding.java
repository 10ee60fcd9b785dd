/*
 * Inflates or binds the device pairing mode screen and exposes its child views as typed final
 * fields. Both inflate overloads end in bind, which finds each required child by id in a fixed
 * order, wraps the cancel and next button views in their own bindings, and either builds the
 * instance or throws naming the first id it could not find.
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

public final class BlesetupDeviceparingmodeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout containerLayout;

  /**
   * Holds a nested binding built from the cancel_button view rather than the raw view, so callers
   * reach that button's children through it.
   */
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

  private BlesetupDeviceparingmodeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull RelativeLayout containerLayout,
      @NonNull CommonCancelButtonLayoutBinding cancelButton, @NonNull FrameLayout frameLayout,
      @NonNull TextView titleText, @NonNull CommonNextButtonLayoutBinding nextButton,
      @NonNull InnersizeChkScrollView scrollView, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.containerLayout = containerLayout;
    this.cancelButton = cancelButton;
    this.frameLayout = frameLayout;
    this.titleText = titleText;
    this.nextButton = nextButton;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlesetupDeviceparingmodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlesetupDeviceparingmodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is passed as false because attachToRoot true would return the parent instead of
    // the layout root; the parent still supplies layout params, and attaching is done below.
    View root = inflater.inflate(R.layout.blesetup_deviceparingmode_layout, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlesetupDeviceparingmodeLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so with several views absent the message names the earliest; if
      // frame_layout and title_text are both missing, it reports frame_layout.
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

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
      // Runs only after the null check, so the nested bind always gets a found view.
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

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new BlesetupDeviceparingmodeLayoutBinding((RelativeLayout) rootView, imageView,
          containerLayout, binding_cancelButton, frameLayout, titleText, binding_nextButton,
          scrollView, subtitleText);
    }
    // Reached only by a break; getResourceName turns the id left by the last assignment into its
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
