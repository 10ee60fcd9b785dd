/*
 * Binds a LinearLayout-rooted layout of two buttons, a divider, five text views, a scroll view and
 * one optional container. bind resolves the children in a fixed order and stops with a
 * NullPointerException that names the first missing required view. The container is stored whether
 * or not it was found, so it is the only field that can be null.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupPreferredSpeakerLayoutBinding implements ViewBinding {
  /**
   * Cast from the View given to bind; a root that is not a LinearLayout fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  /**
   * The only optional child; null whenever the lookup under R.id.O1 finds nothing, so callers must
   * check before use.
   */
  @Nullable
  public final LinearLayout container;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ScrollView scrollView;

  private AlexaInitialSetupPreferredSpeakerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull TextView textView, @Nullable LinearLayout container,
      @NonNull Button secondButton, @NonNull View divider, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView detailText, @NonNull TextView footerText,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.button = button;
    this.textView = textView;
    this.container = container;
    this.secondButton = secondButton;
    this.divider = divider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.footerText = footerText;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupPreferredSpeakerLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupPreferredSpeakerLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned View as this layout's root; attachToParent true needs
    // a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupPreferredSpeakerLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID;
    // the container is optional and may be null.
    int id;
    missingId: {
      // id is set before each required lookup so the failing ID survives the break.
      id = R.id.A0;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.R0;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Looked up with a literal ID, so a null result neither breaks out nor overwrites id.
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.O1);

      id = R.id.u2;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.Z2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The text views under R.id.s3, R.id.t3 and R.id.u3 are each required; if only R.id.u3 is
      // missing, the first two succeed and the message names the resource name of R.id.u3.
      id = R.id.s3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.t3;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.u3;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.l7;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The scroll view is the last required child; finding it completes all checks.
      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new AlexaInitialSetupPreferredSpeakerLayoutBinding((LinearLayout) rootView, button,
          textView, container, secondButton, divider, titleText, subtitleText, detailText,
          footerText, scrollView);
    }
    // Reached only by break; id holds the required ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
