/*
 * Binds the mini player layout, a RelativeLayout whose areas hold an image switcher for the
 * jacket, text switchers for title and artist, and a row of buttons. bind looks up ten required
 * views in a fixed order and throws a NullPointerException naming the first one missing. The
 * eleventh view, the progress bar, is looked up without a check and may be stored as null. All
 * fields are final and set once in the private constructor, which only bind calls.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

/**
 * The local player's mini player: jacket, title and artist, play controls and progress.
 */
public final class LocalMiniplayerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * An inner RelativeLayout distinct from rootView; both are kept, rootView for getRoot and this
   * one as a field.
   */
  @NonNull
  public final RelativeLayout playerArea;

  /**
   * Typed as the app's LPImageSwitcher, so the lookup's assignment throws ClassCastException if
   * another view class has this id.
   */
  @NonNull
  public final LPImageSwitcher jacketSwitcher;

  @NonNull
  public final LinearLayout metaInfoArea;

  @NonNull
  public final LinearLayout trackInfoArea;

  /**
   * A TextSwitcher rather than a TextView, so title and artist changes go through the switcher's
   * setText, which swaps between its child text views.
   */
  @NonNull
  public final TextSwitcher titleSwitcher;

  @NonNull
  public final TextSwitcher artistSwitcher;

  @NonNull
  public final ImageButton previousButton;

  /**
   * The app's PlayPauseButton class sits between the previous and next ImageButtons; its lookup is
   * checked like theirs.
   */
  @NonNull
  public final PlayPauseButton playPauseButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton volumeButton;

  @Nullable
  public final ProgressBar progressBar;

  private LocalMiniplayerLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout playerArea, @NonNull LPImageSwitcher jacketSwitcher, @NonNull LinearLayout metaInfoArea, @NonNull LinearLayout trackInfoArea, @NonNull TextSwitcher titleSwitcher, @NonNull TextSwitcher artistSwitcher, @NonNull ImageButton previousButton, @NonNull PlayPauseButton playPauseButton, @NonNull ImageButton nextButton, @NonNull ImageButton volumeButton, @Nullable ProgressBar progressBar) {
    this.rootView = rootView;
    this.playerArea = playerArea;
    this.jacketSwitcher = jacketSwitcher;
    this.metaInfoArea = metaInfoArea;
    this.trackInfoArea = trackInfoArea;
    this.titleSwitcher = titleSwitcher;
    this.artistSwitcher = artistSwitcher;
    this.previousButton = previousButton;
    this.playPauseButton = playPauseButton;
    this.nextButton = nextButton;
    this.volumeButton = volumeButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalMiniplayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalMiniplayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent true with a null parent would throw at addView,
    // not here.
    View root = inflater.inflate(R.layout.local_miniplayer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalMiniplayerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.player_area;
      RelativeLayout playerArea = ViewBindings.findChildViewById(rootView, id);
      if (playerArea == null) {
        break missingId;
      }

      id = R.id.jacket_switcher;
      LPImageSwitcher jacketSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (jacketSwitcher == null) {
        break missingId;
      }

      id = R.id.meta_info_area;
      LinearLayout metaInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (metaInfoArea == null) {
        break missingId;
      }

      id = R.id.track_info_area;
      LinearLayout trackInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (trackInfoArea == null) {
        break missingId;
      }

      id = R.id.title_switcher;
      TextSwitcher titleSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (titleSwitcher == null) {
        break missingId;
      }

      id = R.id.artist_switcher;
      TextSwitcher artistSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (artistSwitcher == null) {
        break missingId;
      }

      id = R.id.previous_button;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      PlayPauseButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      // next_button is an id also used by GroupButtonsCancelOkLayoutBinding; each binding searches
      // only its own root, so the two do not collide.
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.volume_button;
      ImageButton volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // There is no null check, so a layout without progress_bar still binds, and the failure path
      // after the block can never report this id.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);

      // Reached once all ten required views are found; for example, a missing volume_button breaks
      // out at the last checked lookup and progress_bar is never searched.
      return new LocalMiniplayerLayoutBinding((RelativeLayout) rootView, playerArea, jacketSwitcher, metaInfoArea, trackInfoArea, titleSwitcher, artistSwitcher, previousButton, playPauseButton, nextButton, volumeButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
