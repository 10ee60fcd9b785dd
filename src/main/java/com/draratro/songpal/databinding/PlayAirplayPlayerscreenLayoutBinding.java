/*
 * Holds typed references to the views of the play_airplay_playerscreen_layout resource, built from
 * a newly inflated or an existing root. bind looks up six required children in a fixed order and
 * throws on the first one that is missing. Two RelativeLayout children are optional and stay null
 * when absent. The root itself must be an RlPassTouchView, and it is exposed both through getRoot
 * and the touchRoot field.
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
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public final class PlayAirplayPlayerscreenLayoutBinding implements ViewBinding {

  @NonNull private final RlPassTouchView rootView;

  @NonNull public final FrameLayout artworkContainer;

  @NonNull public final TextView statusText;

  @NonNull public final MarqueeTextView titleText;

  @NonNull public final MarqueeTextView artistText;

  /**
   * Null when the layout has no R.id.controls_layout child under the root, so callers must check
   * it before use.
   */
  @Nullable public final RelativeLayout controlsLayout;

  @NonNull public final ImageView artworkImage;

  /**
   * Null when no R.id.info_layout child exists; its absence never makes bind throw.
   */
  @Nullable public final RelativeLayout infoLayout;

  /**
   * The same object as rootView, set by casting the root rather than by a child lookup.
   */
  @NonNull public final RlPassTouchView touchRoot;

  @NonNull public final MarqueeTextView subtitleText;

  private PlayAirplayPlayerscreenLayoutBinding(@NonNull RlPassTouchView rootView,
      @NonNull FrameLayout artworkContainer, @NonNull TextView statusText,
      @NonNull MarqueeTextView titleText, @NonNull MarqueeTextView artistText,
      @Nullable RelativeLayout controlsLayout, @NonNull ImageView artworkImage,
      @Nullable RelativeLayout infoLayout, @NonNull RlPassTouchView touchRoot,
      @NonNull MarqueeTextView subtitleText) {
    this.rootView = rootView;
    this.artworkContainer = artworkContainer;
    this.statusText = statusText;
    this.titleText = titleText;
    this.artistText = artistText;
    this.controlsLayout = controlsLayout;
    this.artworkImage = artworkImage;
    this.infoLayout = infoLayout;
    this.touchRoot = touchRoot;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public RlPassTouchView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayAirplayPlayerscreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayAirplayPlayerscreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens in the next step, so bind gets the
    // inflated root and not the parent.
    View root = inflater.inflate(R.layout.play_airplay_playerscreen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayAirplayPlayerscreenLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id before it searches, so the failure path below can name the
    // resource that was not found.
    missingId: {
      id = R.id.content_frame;
      FrameLayout artworkContainer = ViewBindings.findChildViewById(rootView, id);
      if (artworkContainer == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title_text;
      MarqueeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.artist_text;
      MarqueeTextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      // Optional lookup: it does not assign id and has no break, so a missing controls layout
      // neither aborts bind nor changes the id that gets reported.
      RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView,
          R.id.controls_layout);

      id = R.id.artwork_image;
      ImageView artworkImage = ViewBindings.findChildViewById(rootView, id);
      if (artworkImage == null) {
        break missingId;
      }

      RelativeLayout infoLayout = ViewBindings.findChildViewById(rootView, R.id.info_layout);

      // No lookup is needed here. If the root is another class, this cast throws
      // ClassCastException before the subtitle check runs.
      RlPassTouchView touchRoot = (RlPassTouchView) rootView;

      id = R.id.subtitle_text;
      MarqueeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new PlayAirplayPlayerscreenLayoutBinding((RlPassTouchView) rootView, artworkContainer,
          statusText, titleText, artistText, controlsLayout, artworkImage, infoLayout, touchRoot,
          subtitleText);
    }
    // Reached only through a break. Example: if subtitle_text is missing, id was set to it after
    // the optional lookups, which never touch id, so the message names subtitle_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
