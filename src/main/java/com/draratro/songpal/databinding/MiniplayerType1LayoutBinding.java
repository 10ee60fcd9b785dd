/*
 * Binds a layout whose RelativeLayout root holds a TextView, two Buttons, a PlayPauseButton, an
 * ImageView, a RelativeLayout and a TextSwitcher. bind resolves the seven children in the order
 * G8, H8, I8, J8, Q8, T8, V8. It constructs the binding only when every child is present;
 * otherwise it throws with the first missing id's name. The private constructor sets the fields
 * once.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

public final class MiniplayerType1LayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button prevButton;

  @NonNull
  public final Button nextButton;

  /**
   * The lookup at R.id.J8 casts the found view to PlayPauseButton, so a view of another class
   * there fails with ClassCastException.
   */
  @NonNull
  public final PlayPauseButton playPauseButton;

  /**
   * Found under R.id.Q8, the id the other mini-player bindings in this package also use for their
   * ImageView; each binding resolves it in its own inflated tree.
   */
  @NonNull
  public final ImageView artworkView;

  /**
   * Found under R.id.T8, the same id the Type2 and Type5 bindings look up for their
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextSwitcher textSwitcher;

  private MiniplayerType1LayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView titleText, @NonNull Button prevButton, @NonNull Button nextButton,
      @NonNull PlayPauseButton playPauseButton, @NonNull ImageView artworkView,
      @NonNull RelativeLayout contentView, @NonNull TextSwitcher textSwitcher) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.playPauseButton = playPauseButton;
    this.artworkView = artworkView;
    this.contentView = contentView;
    this.textSwitcher = textSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerType1LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerType1LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the new root rather than parent because attachToRoot is false; attaching, if
    // requested, follows separately.
    View root = inflater.inflate(R.layout.A3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerType1LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before every lookup so that after a break it names the view that was
      // missing.
      id = R.id.G8;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.H8;
      Button prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.I8;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.J8;
      PlayPauseButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.Q8;
      ImageView artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = R.id.T8;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.V8;
      TextSwitcher textSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (textSwitcher == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups pass; a root that is not a
      // RelativeLayout then throws ClassCastException.
      return new MiniplayerType1LayoutBinding((RelativeLayout) rootView, titleText, prevButton,
          nextButton, playPauseButton, artworkView, contentView, textSwitcher);
    }
    // Reached only through a break from one of the seven null checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
