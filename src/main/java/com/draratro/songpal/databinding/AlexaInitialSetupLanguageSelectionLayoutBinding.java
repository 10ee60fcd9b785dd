/*
 * Binds a layout rooted in a LinearLayout to its two buttons, divider and two text views, all of
 * them required. The inflate overloads inflate the layout and hand the root to bind. bind finds
 * each child in turn and builds the object only when none is missing; otherwise it throws a
 * NullPointerException carrying the missing view's resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaInitialSetupLanguageSelectionLayoutBinding implements ViewBinding {
  /**
   * Root passed to bind; the LinearLayout cast in bind means a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView label;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView description;

  private AlexaInitialSetupLanguageSelectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull View divider, @NonNull TextView label,
      @NonNull Button secondButton, @NonNull TextView description) {
    this.rootView = rootView;
    this.button = button;
    this.divider = divider;
    this.label = label;
    this.secondButton = secondButton;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupLanguageSelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupLanguageSelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned View is the layout's own root, which bind needs; the
    // parent, if given, only shapes the layout params.
    View root = inflater.inflate(R.layout.l, parent, false);
    // A true flag with a null parent fails on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupLanguageSelectionLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      // id is updated before every lookup so that the break below reports the view that was
      // actually missing.
      id = R.id.N0;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.Q1;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.I4;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.t9;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // Last required view; once this is found too, all five fields are known non-null and the
      // constructor runs.
      id = R.id.Bc;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      return new AlexaInitialSetupLanguageSelectionLayoutBinding((LinearLayout) rootView, button,
          divider, label, secondButton, description);
    }
    // Only reached through break, with id still holding the missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
