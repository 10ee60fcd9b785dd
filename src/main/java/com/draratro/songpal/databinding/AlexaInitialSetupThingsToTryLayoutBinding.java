/*
 * Binds a LinearLayout-rooted layout with two buttons, a divider, five text views, a scroll view
 * and an optional RelativeLayout content area. bind walks the children in declaration order and
 * throws a NullPointerException named after the first missing required view. The content area is
 * stored even when its lookup returns null. Both inflate overloads end in bind, so every instance
 * holds non-null required fields.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupThingsToTryLayoutBinding implements ViewBinding {
  /**
   * Obtained by casting bind's argument; passing a root that is not a LinearLayout throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final View divider;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView secondTextView;

  /**
   * Optional child under R.id.B7; it is null when that view is absent, so code using it must check
   * first.
   */
  @Nullable
  public final RelativeLayout contentLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final Button secondButton;

  /**
   * Only bind calls this private constructor, after its null checks.
   */
  private AlexaInitialSetupThingsToTryLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull View divider,
      @NonNull Button button, @NonNull TextView textView, @NonNull TextView secondTextView,
      @Nullable RelativeLayout contentLayout, @NonNull ScrollView scrollView,
      @NonNull TextView footerText, @NonNull Button secondButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.divider = divider;
    this.button = button;
    this.textView = textView;
    this.secondTextView = secondTextView;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.footerText = footerText;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the layout root, not the parent; attachToParent true then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupThingsToTryLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID;
    // the content layout is optional and may be null.
    int id;
    missingId: {
      // Setting id before each required lookup is what lets the break report the right view.
      id = R.id.z0;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.H2;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.Z2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.h4;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.I4;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.M6;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The optional lookup uses its ID inline, so id keeps R.id.M6 here and a null result does
      // not end binding.
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.B7);

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.Td;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Last required child; e.g. with every other view present and R.id.hf missing, the message
      // names the resource name of R.id.hf.
      id = R.id.hf;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      return new AlexaInitialSetupThingsToTryLayoutBinding((LinearLayout) rootView, titleText,
          subtitleText, divider, button, textView, secondTextView, contentLayout, scrollView,
          footerText, secondButton);
    }
    // Only reachable via break, so id holds a required view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
