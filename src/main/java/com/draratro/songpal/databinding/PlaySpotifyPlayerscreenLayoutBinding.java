/*
 * Wraps an inflated play_spotify_playerscreen_layout whose root is an RlPassTouchView, exposing a
 * frame layout, three MarqueeTextViews, two images and two optional relative layouts. bind looks
 * the views up in a fixed order and throws on the first missing required one. inflate inflates the
 * layout, attaches it only on request, and then runs bind on the new root.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public final class PlaySpotifyPlayerscreenLayoutBinding implements ViewBinding {
  private final RlPassTouchView rootView;

  public final FrameLayout frameLayout;

  public final MarqueeTextView artistView;

  public final MarqueeTextView titleView;

  public final MarqueeTextView textView;

  public final ImageView imageView1;

  public final ImageView imageView2;

  public final RelativeLayout layout1;

  public final RelativeLayout layout2;

  /**
   * Not a child lookup: bind stores the root itself here, so touchView and getRoot return the same
   * object.
   */
  public final RlPassTouchView touchView;

  /**
   * The parameters follow bind's lookup order, which differs from the field order. The call in
   * bind must match it.
   */
  private PlaySpotifyPlayerscreenLayoutBinding(RlPassTouchView rootView,
      FrameLayout frameLayout, MarqueeTextView artistView,
      MarqueeTextView titleView, RelativeLayout layout1,
      ImageView imageView1, RelativeLayout layout2, RlPassTouchView touchView,
      ImageView imageView2, MarqueeTextView textView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.artistView = artistView;
    this.titleView = titleView;
    this.textView = textView;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.touchView = touchView;
  }

  @Override
  public RlPassTouchView getRoot() {
    return rootView;
  }

  public static PlaySpotifyPlayerscreenLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlaySpotifyPlayerscreenLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. A true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.play_spotify_playerscreen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlaySpotifyPlayerscreenLayoutBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      // Each required lookup assigns id first, so the message after the block names the view that
      // was missing.
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.artist_view;
      MarqueeTextView artistView = ViewBindings.findChildViewById(rootView, id);
      if (artistView == null) {
        break missingId;
      }

      id = R.id.title_view;
      MarqueeTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // layout1 and layout2 are optional and may be null.
      RelativeLayout layout1 = ViewBindings.findChildViewById(rootView, R.id.layout_1);

      id = R.id.image_view_1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      RelativeLayout layout2 = ViewBindings.findChildViewById(rootView, R.id.layout_2);

      // The root is cast midway through the lookups. A root of another type throws
      // ClassCastException here, but only after frame_layout, artist_view, title_view and
      // image_view_1 have been found.
      RlPassTouchView touchView = (RlPassTouchView) rootView;

      id = R.id.image_view_2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // marquee_text is the last required lookup. Once it passes, the root cast in the return
      // below is the only remaining check.
      id = R.id.marquee_text;
      MarqueeTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new PlaySpotifyPlayerscreenLayoutBinding((RlPassTouchView) rootView, frameLayout,
          artistView, titleView, layout1, imageView1, layout2, touchView, imageView2, textView);
    }
    // If title_view is missing, for example, the message names title_view, and image_view_1 and
    // the views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
