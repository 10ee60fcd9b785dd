/*
 * Maps the text metadata views of play_content_textmeta_layout onto fields. Only albumText is
 * required, and bind throws a NullPointerException naming it when it is absent. Every other field
 * comes from a lookup that leaves it null when its id is not under the root, so callers must
 * null-check those fields. The root must be a RelativeLayout.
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

public final class PlayContentTextmetaLayoutBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  /**
   * Nullable like most fields here, because it is set from a lookup that never breaks out of bind.
   */
  @Nullable public final TextView titleText;

  @Nullable public final TextView titleTextAlt;

  @Nullable public final TextView artistText;

  @Nullable public final TextView artistTextAlt;

  /**
   * The one non-null child; bind never builds a binding without it.
   */
  @NonNull public final TextView albumText;

  @Nullable public final TextView genreText;

  @Nullable public final TextView genreTextAlt;

  @Nullable public final TextView yearText;

  @Nullable public final TextView trackText;

  @Nullable public final TextView codecText;

  @Nullable public final TextView bitrateText;

  private PlayContentTextmetaLayoutBinding(@NonNull RelativeLayout rootView,
      @Nullable TextView titleText, @Nullable TextView titleTextAlt, @Nullable TextView artistText,
      @Nullable TextView artistTextAlt, @NonNull TextView albumText, @Nullable TextView genreText,
      @Nullable TextView genreTextAlt, @Nullable TextView yearText, @Nullable TextView trackText,
      @Nullable TextView codecText, @Nullable TextView bitrateText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.titleTextAlt = titleTextAlt;
    this.artistText = artistText;
    this.artistTextAlt = artistTextAlt;
    this.albumText = albumText;
    this.genreText = genreText;
    this.genreTextAlt = genreTextAlt;
    this.yearText = yearText;
    this.trackText = trackText;
    this.codecText = codecText;
    this.bitrateText = bitrateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayContentTextmetaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayContentTextmetaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and addView below attaches the root so that bind
    // receives the root itself.
    View root = inflater.inflate(R.layout.play_content_textmeta_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayContentTextmetaLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned only once, for album_text, so the error path can name no other view.
    missingId: {
      // These optional lookups run before the album check, and their results are discarded if that
      // check fails.
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      TextView titleTextAlt = ViewBindings.findChildViewById(rootView, R.id.title_text);
      TextView artistText = ViewBindings.findChildViewById(rootView, R.id.artist_text);
      TextView artistTextAlt = ViewBindings.findChildViewById(rootView, R.id.artist_text);
      id = R.id.album_text;
      TextView albumText = ViewBindings.findChildViewById(rootView, id);
      if (albumText == null) {
        break missingId;
      }

      // Optional lookups after the required one; their absence cannot cause the exception.
      TextView genreText = ViewBindings.findChildViewById(rootView, R.id.genre_text);
      TextView genreTextAlt = ViewBindings.findChildViewById(rootView, R.id.genre_text);
      TextView yearText = ViewBindings.findChildViewById(rootView, R.id.detail_text);
      TextView trackText = ViewBindings.findChildViewById(rootView, R.id.detail_text);
      TextView codecText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text);
      TextView bitrateText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text);

      // Casting the root throws ClassCastException if it is not a RelativeLayout.
      return new PlayContentTextmetaLayoutBinding((RelativeLayout) rootView, titleText, titleTextAlt,
          artistText, artistTextAlt, albumText, genreText, genreTextAlt, yearText, trackText,
          codecText, bitrateText);
    }
    // Reached only when album_text is missing, so the message always ends with that resource's
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
