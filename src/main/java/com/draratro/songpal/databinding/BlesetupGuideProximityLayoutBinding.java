/*
 * Inflates or binds the proximity guide screen, holding its image, title, body text, frame and
 * previous and next button bindings in final fields. bind walks required ids in a set order and
 * throws at the first missing one, so callers get either a complete binding or an exception naming
 * the absent id. Several fields take views whose ids differ from the field names, as the lookups
 * in bind show.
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

public final class BlesetupGuideProximityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View and filled from the view with id container_layout.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CommonNextButtonLayoutBinding nextButton;

  @NonNull
  public final CommonPrevButtonLayoutBinding prevButton;

  /**
   * Filled from the view with id subtitle_text.
   */
  @NonNull
  public final TextView bodyText;

  private BlesetupGuideProximityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull View overlayView, @NonNull ImageView imageView, @NonNull FrameLayout frameLayout,
      @NonNull TextView titleText, @NonNull CommonNextButtonLayoutBinding nextButton,
      @NonNull CommonPrevButtonLayoutBinding prevButton, @NonNull TextView bodyText) {
    this.rootView = rootView;
    this.overlayView = overlayView;
    this.imageView = imageView;
    this.frameLayout = frameLayout;
    this.titleText = titleText;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.bodyText = bodyText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlesetupGuideProximityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlesetupGuideProximityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the layout root, not the parent; the parent is
    // used only for layout params.
    View root = inflater.inflate(R.layout.blesetup_guide_proximity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlesetupGuideProximityLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // A missing container_layout is reported before any other id, since it is checked first.
      id = R.id.container_layout;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.proximity;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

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
      // Next is wrapped before the previous button is even looked up, so a missing prev_button
      // still lets this nested bind run first.
      CommonNextButtonLayoutBinding binding_nextButton = CommonNextButtonLayoutBinding.bind(nextButton);

      id = R.id.prev_button;
      View prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }
      CommonPrevButtonLayoutBinding binding_prevButton = CommonPrevButtonLayoutBinding.bind(prevButton);

      id = R.id.subtitle_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout; every other argument has passed its null check.
      return new BlesetupGuideProximityLayoutBinding((RelativeLayout) rootView, overlayView,
          imageView, frameLayout, titleText, binding_nextButton, binding_prevButton, bodyText);
    }
    // Only reached via break, so id holds the resource id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
