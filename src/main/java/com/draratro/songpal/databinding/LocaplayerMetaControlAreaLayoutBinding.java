/*
 * Holds typed references to the views of a layout whose root is a LinearLayout, found once after
 * inflation. Both inflate overloads end in bind, and callers may also call bind directly on an
 * existing view tree. bind resolves fourteen children in a fixed order and wraps two included
 * sub-layouts in their own binding classes. It constructs the object only when every lookup
 * succeeds; otherwise it throws with the name of the first missing id. The private constructor
 * sets each final field once, so the binding never changes after construction.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SeekBarGestureControl;
import com.draratro.songpal.app.view.functions.player.widget.FadeEndTextView;
import com.draratro.songpal.app.view.functions.player.widget.LocalPlayerControlView;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;

public final class LocaplayerMetaControlAreaLayoutBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a plain view: it wraps the child at R.id.f, so the included
   * layout's own children are already resolved when this object exists.
   */
  @NonNull
  public final LocalplayerDurationTimeLayoutBinding durationTime;

  @NonNull
  public final LocalPlayerControlView playerControl;

  @NonNull
  public final FadeEndTextView playerTitleTextView1;

  @NonNull
  public final FadeEndTextView playerTitleTextView3;

  @NonNull
  public final SeekBarGestureControl seekBar;

  @NonNull
  public final ImageButton mediaOptionButton;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout metaInfoLayout;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final RelativeLayout seekBarOverlay;

  @NonNull
  public final TextView seekBarOverlayText;

  /**
   * Nested binding over the child at R.id.Nd, built the same way as durationTime.
   */
  @NonNull
  public final LocalplayerTotalTimeLayoutBinding totalTime;

  @NonNull
  public final MarqueeTextView playerTitleTextView2;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private LocaplayerMetaControlAreaLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LocalplayerDurationTimeLayoutBinding durationTime,
      @NonNull LocalPlayerControlView playerControl, @NonNull FadeEndTextView playerTitleTextView1,
      @NonNull FadeEndTextView playerTitleTextView3, @NonNull SeekBarGestureControl seekBar,
      @NonNull ImageButton mediaOptionButton, @NonNull LinearLayout buttonLayout,
      @NonNull ImageView iconView, @NonNull LinearLayout metaInfoLayout,
      @NonNull LinearLayout controlLayout, @NonNull RelativeLayout seekBarOverlay,
      @NonNull TextView seekBarOverlayText, @NonNull LocalplayerTotalTimeLayoutBinding totalTime,
      @NonNull MarqueeTextView playerTitleTextView2) {
    this.rootView = rootView;
    this.durationTime = durationTime;
    this.playerControl = playerControl;
    this.playerTitleTextView1 = playerTitleTextView1;
    this.playerTitleTextView3 = playerTitleTextView3;
    this.seekBar = seekBar;
    this.mediaOptionButton = mediaOptionButton;
    this.buttonLayout = buttonLayout;
    this.iconView = iconView;
    this.metaInfoLayout = metaInfoLayout;
    this.controlLayout = controlLayout;
    this.seekBarOverlay = seekBarOverlay;
    this.seekBarOverlayText = seekBarOverlayText;
    this.totalTime = totalTime;
    this.playerTitleTextView2 = playerTitleTextView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocaplayerMetaControlAreaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocaplayerMetaControlAreaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the inflated root itself rather than
    // the parent, and the parent only supplies layout params. A true flag with a null parent
    // reaches parent.addView and throws NullPointerException.
    View root = inflater.inflate(R.layout.v3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static LocaplayerMetaControlAreaLayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a break leaves the block, it still holds the id
    // that failed; the message after the block relies on this.
    int id;
    // Labeled block used as a forward jump: any break skips the constructor call and falls through
    // to the exception. Lookups run top to bottom, so when several views are missing only the
    // first in this order is reported.
    missingId: {
      id = R.id.f;
      View durationTime = ViewBindings.findChildViewById(rootView, id);
      if (durationTime == null) {
        break missingId;
      }
      // The nested bind can throw for a child of the included layout before any of the remaining
      // lookups here run.
      LocalplayerDurationTimeLayoutBinding binding_durationTime = LocalplayerDurationTimeLayoutBinding.bind(durationTime);

      id = R.id.M;
      // findChildViewById is generic, so the declared type acts as an unchecked cast; a view of
      // another class under this id fails with ClassCastException, not the missing-view error.
      LocalPlayerControlView playerControl = ViewBindings.findChildViewById(rootView, id);
      if (playerControl == null) {
        break missingId;
      }

      id = R.id.x0;
      FadeEndTextView playerTitleTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (playerTitleTextView1 == null) {
        break missingId;
      }

      id = R.id.L0;
      FadeEndTextView playerTitleTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (playerTitleTextView3 == null) {
        break missingId;
      }

      id = R.id.X2;
      SeekBarGestureControl seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.P4;
      ImageButton mediaOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaOptionButton == null) {
        break missingId;
      }

      id = R.id.Q4;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.M5;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.Z6;
      LinearLayout metaInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (metaInfoLayout == null) {
        break missingId;
      }

      id = R.id.n8;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.Ha;
      RelativeLayout seekBarOverlay = ViewBindings.findChildViewById(rootView, id);
      if (seekBarOverlay == null) {
        break missingId;
      }

      id = R.id.oc;
      TextView seekBarOverlayText = ViewBindings.findChildViewById(rootView, id);
      if (seekBarOverlayText == null) {
        break missingId;
      }

      id = R.id.Nd;
      View totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }
      LocalplayerTotalTimeLayoutBinding binding_totalTime = LocalplayerTotalTimeLayoutBinding.bind(totalTime);

      id = R.id.Od;
      MarqueeTextView playerTitleTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (playerTitleTextView2 == null) {
        break missingId;
      }

      // The root cast runs only after all fourteen lookups pass; a root of any other type then
      // throws ClassCastException.
      return new LocaplayerMetaControlAreaLayoutBinding((LinearLayout) rootView,
          binding_durationTime, playerControl, playerTitleTextView1, playerTitleTextView3, seekBar,
          mediaOptionButton, buttonLayout, iconView, metaInfoLayout, controlLayout, seekBarOverlay,
          seekBarOverlayText, binding_totalTime, playerTitleTextView2);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
