/*
 * Binds a layout under a RelativeLayout root holding two MarqueeTextViews, an ImageView, a
 * RelativeLayout and a TextView. bind resolves the five children in the order L0, Q8, T8, qc, Od.
 * It either constructs the binding or throws with the name of the first id whose lookup returned
 * null.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;

public final class MiniplayerType5LayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up under R.id.L0, which the meta-control-area binding in this package resolves as a
   * FadeEndTextView; the declared type decides the cast, so a view of another class at that id
   * fails with ClassCastException.
   */
  @NonNull
  public final MarqueeTextView titleMarquee;

  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextView statusText;

  /**
   * R.id.Od resolves to a MarqueeTextView both here and in the meta-control-area binding.
   */
  @NonNull
  public final MarqueeTextView artistMarquee;

  private MiniplayerType5LayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull MarqueeTextView titleMarquee, @NonNull ImageView artworkView,
      @NonNull RelativeLayout contentView, @NonNull TextView statusText,
      @NonNull MarqueeTextView artistMarquee) {
    this.rootView = rootView;
    this.titleMarquee = titleMarquee;
    this.artworkView = artworkView;
    this.contentView = contentView;
    this.statusText = statusText;
    this.artistMarquee = artistMarquee;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerType5LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and attachToParent false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerType5LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the new root, not parent; the addView below attaches
    // it only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.E3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerType5LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so the exception can name the failing one; with several
      // missing, the earliest in this order is reported.
      id = R.id.L0;
      MarqueeTextView titleMarquee = ViewBindings.findChildViewById(rootView, id);
      if (titleMarquee == null) {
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

      id = R.id.qc;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.Od;
      MarqueeTextView artistMarquee = ViewBindings.findChildViewById(rootView, id);
      if (artistMarquee == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five children were found.
      return new MiniplayerType5LayoutBinding((RelativeLayout) rootView, titleMarquee, artworkView,
          contentView, statusText, artistMarquee);
    }
    // Reached only through a break; getResourceName supplies the readable id name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
