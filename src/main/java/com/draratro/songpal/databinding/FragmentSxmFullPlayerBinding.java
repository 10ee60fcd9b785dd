/*
 * Wraps a full player screen whose root is an RlPassTouchView. It has one optional nested
 * preset-control binding and 18 required views. One of the required views is the root itself. bind
 * resolves the views in a fixed order and records each required id before its lookup, so a missing
 * view ends in an exception that names it. The inflate overloads end in bind. Callers get an
 * immutable binding where only presetControl needs a null check.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.LlPassTouchView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class FragmentSxmFullPlayerBinding implements ViewBinding {
  @NonNull
  private final RlPassTouchView root;

  /**
   * Null when the layout has no R.id.P view. Otherwise it holds a binding whose children were
   * resolved by its own bind.
   */
  @Nullable
  public final PlayRadioPresetControlLayoutBinding presetControl;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView titleText;

  /**
   * The same object as the private root and the value getRoot returns. bind takes it from rootView
   * instead of searching for it.
   */
  @NonNull
  public final RlPassTouchView touchView;

  @NonNull
  public final LlPassTouchView linearTouchView;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton skipButton;

  @NonNull
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final TextView channelText;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final TextView albumText;

  @NonNull
  public final TextView genreText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final TextView remainingText;

  /**
   * Found by its own id, R.id.ge, so it is a separate view from touchView and the root.
   */
  @NonNull
  public final RlPassTouchView bottomTouchView;

  @NonNull
  public final ImageView artImage;

  @NonNull
  public final LlPassTouchView bottomLinearTouchView;

  /**
   * Only bind calls this. presetControl is the one argument that may be null.
   */
  private FragmentSxmFullPlayerBinding(@NonNull RlPassTouchView root,
      @Nullable PlayRadioPresetControlLayoutBinding presetControl,
      @NonNull FrameLayout frameContainer, @NonNull TextView titleText,
      @NonNull RlPassTouchView touchView, @NonNull LlPassTouchView linearTouchView,
      @NonNull ImageButton playButton, @NonNull ImageButton skipButton,
      @NonNull InnersizeChkScrollView scrollView, @NonNull TextView channelText,
      @NonNull TextView artistText, @NonNull TextView albumText, @NonNull TextView genreText,
      @NonNull TextView durationText, @NonNull TextView elapsedText,
      @NonNull TextView remainingText, @NonNull RlPassTouchView bottomTouchView,
      @NonNull ImageView artImage, @NonNull LlPassTouchView bottomLinearTouchView) {
    this.root = root;
    this.presetControl = presetControl;
    this.frameContainer = frameContainer;
    this.titleText = titleText;
    this.touchView = touchView;
    this.linearTouchView = linearTouchView;
    this.playButton = playButton;
    this.skipButton = skipButton;
    this.scrollView = scrollView;
    this.channelText = channelText;
    this.artistText = artistText;
    this.albumText = albumText;
    this.genreText = genreText;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.remainingText = remainingText;
    this.bottomTouchView = bottomTouchView;
    this.artImage = artImage;
    this.bottomLinearTouchView = bottomLinearTouchView;
  }

  @Override
  @NonNull
  public RlPassTouchView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentSxmFullPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSxmFullPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, then attaches manually. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.O1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSxmFullPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Required lookups set id and break on null. A break sends control to the throw below with id
    // naming the missing view.
    missingId: {
      // Assigns id but never breaks. If the view is absent, the nested binding is simply null. id
      // is overwritten by the next required lookup before any break can happen.
      View presetControl = ViewBindings.findChildViewById(rootView, id = R.id.P);
      PlayRadioPresetControlLayoutBinding binding_presetControl = presetControl == null ? null : PlayRadioPresetControlLayoutBinding.bind(presetControl);

      id = R.id.j0;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.S0;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Uses the root instead of a lookup, so this value is never null and needs no id. The cast
      // throws ClassCastException here, before the later lookups run, if the root is not an
      // RlPassTouchView.
      RlPassTouchView touchView = (RlPassTouchView) rootView;

      // id still holds R.id.S0 from the previous step, so it is reassigned before this lookup to
      // keep error reporting accurate.
      id = R.id.wa;
      LlPassTouchView linearTouchView = ViewBindings.findChildViewById(rootView, id);
      if (linearTouchView == null) {
        break missingId;
      }

      id = R.id.Fb;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.Gb;
      ImageButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.ld;
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.md;
      TextView channelText = ViewBindings.findChildViewById(rootView, id);
      if (channelText == null) {
        break missingId;
      }

      id = R.id.nd;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = R.id.od;
      TextView albumText = ViewBindings.findChildViewById(rootView, id);
      if (albumText == null) {
        break missingId;
      }

      id = R.id.pd;
      TextView genreText = ViewBindings.findChildViewById(rootView, id);
      if (genreText == null) {
        break missingId;
      }

      id = R.id.qd;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.rd;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = R.id.be;
      TextView remainingText = ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }

      // A missing R.id.ge view breaks with id naming it, even though touchView was taken from the
      // root without a lookup.
      id = R.id.ge;
      RlPassTouchView bottomTouchView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTouchView == null) {
        break missingId;
      }

      id = R.id.ie;
      ImageView artImage = ViewBindings.findChildViewById(rootView, id);
      if (artImage == null) {
        break missingId;
      }

      id = R.id.je;
      LlPassTouchView bottomLinearTouchView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLinearTouchView == null) {
        break missingId;
      }

      // The cast repeats the earlier one, so the private root and touchView refer to the same
      // object.
      return new FragmentSxmFullPlayerBinding((RlPassTouchView) rootView, binding_presetControl,
          frameContainer, titleText, touchView, linearTouchView, playButton, skipButton, scrollView,
          channelText, artistText, albumText, genreText, durationText, elapsedText, remainingText,
          bottomTouchView, artImage, bottomLinearTouchView);
    }
    // Reached only via a break. For example, if every lookup up to R.id.ld succeeds and R.id.md is
    // missing, the message names md.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
