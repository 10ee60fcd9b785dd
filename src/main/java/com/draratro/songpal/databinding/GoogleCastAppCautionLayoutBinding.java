/*
 * Wraps the inflated cast-app caution layout: a RelativeLayout root, four texts and two included
 * button layouts. bind resolves the four texts in order, then each include, wrapping each include
 * in its own Common binding. The first view that cannot be found ends the process with a
 * NullPointerException naming its id. The outer binding is built only after all six lookups have
 * succeeded.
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

/**
 * The caution about the cast app: four texts, close and open-app buttons.
 */
public final class GoogleCastAppCautionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  /**
   * Both buttons are held as nested bindings of their included layouts, so callers reach the
   * buttons' views through those bindings.
   */
  @NonNull
  public final CommonCloseButtonLayoutBinding closeButton;

  @NonNull
  public final CommonGoogleCastButtonBinding googleCastButton;

  private GoogleCastAppCautionLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3, @NonNull TextView text4, @NonNull CommonCloseButtonLayoutBinding closeButton, @NonNull CommonGoogleCastButtonBinding googleCastButton) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.closeButton = closeButton;
    this.googleCastButton = googleCastButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleCastAppCautionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleCastAppCautionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params. Attaching is done by hand next, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.google_cast_app_caution_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleCastAppCautionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The order is text_1 to text_4, then close_button and google_cast_button; if text_2 and
    // close_button are both absent, the error names text_2.
    missingId: {
      id = R.id.text_1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text_2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text_3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text_4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.close_button;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      // The close binding is made before the cast include is searched, so it already exists when a
      // missing google_cast_button causes the exception.
      CommonCloseButtonLayoutBinding binding_closeButton = CommonCloseButtonLayoutBinding.bind(closeButton);

      id = R.id.google_cast_button;
      View googleCastButton = ViewBindings.findChildViewById(rootView, id);
      if (googleCastButton == null) {
        break missingId;
      }
      CommonGoogleCastButtonBinding binding_googleCastButton = CommonGoogleCastButtonBinding.bind(googleCastButton);

      // Casting the root throws ClassCastException if the layout's root is not a RelativeLayout.
      return new GoogleCastAppCautionLayoutBinding((RelativeLayout) rootView, text1, text2, text3, text4, binding_closeButton, binding_googleCastButton);
    }
    // A missing cast include gives a message ending in ":id/google_cast_button", because the name
    // has the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
