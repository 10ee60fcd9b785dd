/*
 * Gives typed access to the views of the play_audioinscreen_layout resource. inflate reads the
 * layout and passes the root to bind. bind requires a content frame, a progress bar, an overlay
 * frame and a title text, and throws naming the first one missing. The image fields and
 * subtitleText are optional and stay null when their ids are not found. The root must be a
 * RelativeLayout and is exposed twice, through getRoot and through bodyLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PlayAudioinscreenLayoutBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  @NonNull public final FrameLayout contentFrame;

  @NonNull public final ProgressBar progressBar;

  /**
   * Nullable: it is filled by a lookup that never breaks out of bind, so an absent view leaves it
   * null instead of throwing.
   */
  @Nullable public final ImageView coverImage;

  @Nullable public final ImageView thumbImage;

  @NonNull public final FrameLayout overlayFrame;

  @NonNull public final TextView titleText;

  /**
   * Set from R.id.detail_text. It is null when that view is absent, and bind still succeeds.
   */
  @Nullable public final TextView subtitleText;

  /**
   * An alias of rootView, not a separate child view.
   */
  @NonNull public final RelativeLayout bodyLayout;

  private PlayAudioinscreenLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull ProgressBar progressBar,
      @Nullable ImageView coverImage, @Nullable ImageView thumbImage,
      @NonNull FrameLayout overlayFrame, @NonNull TextView titleText,
      @Nullable TextView subtitleText, @NonNull RelativeLayout bodyLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.progressBar = progressBar;
    this.coverImage = coverImage;
    this.thumbImage = thumbImage;
    this.overlayFrame = overlayFrame;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.bodyLayout = bodyLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayAudioinscreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayAudioinscreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; addView below attaches the root, so bind always
    // receives the inflated root.
    View root = inflater.inflate(R.layout.play_audioinscreen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayAudioinscreenLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup records its id before searching, so a break leaves the missing view's
    // id in place for the error message.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Optional lookups never assign id, so they cannot change which id the error message
      // reports.
      ImageView coverImage = ViewBindings.findChildViewById(rootView, R.id.cover_image);

      ImageView thumbImage = ViewBindings.findChildViewById(rootView, R.id.cover_image);

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.audioin_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.detail_text);

      // A cast with no lookup: a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout bodyLayout = (RelativeLayout) rootView;

      return new PlayAudioinscreenLayoutBinding((RelativeLayout) rootView, contentFrame,
          progressBar, coverImage, thumbImage, overlayFrame, titleText, subtitleText, bodyLayout);
    }
    // Example: if overlay_frame is missing, id equals R.id.overlay_frame at the break, and
    // getResourceName turns it into a package:id/overlay_frame string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
