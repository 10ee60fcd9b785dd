/*
 * Inflates or wraps the alexa_initial_setup_country_selection_layout layout and returns a binding
 * over its LinearLayout root and its children. Both inflate overloads end in bind, which searches
 * for each country_selection id in a fixed order and throws on the first one not found.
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

/**
 * Holds the views of layout R.layout.alexa_initial_setup_country_selection_layout. All seven views
 * are required, so no field is null after bind returns.
 */
public final class AlexaInitialSetupCountrySelectionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView captionTextView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView textView;

  /**
   * Parameter order matches the order of the lookups in bind. Being private, the constructor can
   * only be reached through bind.
   */
  private AlexaInitialSetupCountrySelectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull TextView captionTextView, @NonNull ScrollView scrollView,
      @NonNull Button secondButton, @NonNull View separatorView,
      @NonNull TextView subtitleTextView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.button = button;
    this.captionTextView = captionTextView;
    this.scrollView = scrollView;
    this.secondButton = secondButton;
    this.separatorView = separatorView;
    this.subtitleTextView = subtitleTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaInitialSetupCountrySelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaInitialSetupCountrySelectionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params, while false keeps it detached. When
    // attachToParent is true the root is added below, which throws NullPointerException if parent
    // is null.
    View root = inflater.inflate(R.layout.alexa_initial_setup_country_selection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaInitialSetupCountrySelectionLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Lookup order sets which id the error reports. If country_selection_button and
      // country_selection_text_view are both missing, the message names country_selection_button
      // and the rest are not searched.
      id = R.id.country_selection_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.country_selection_caption_text_view;
      TextView captionTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionTextView == null) {
        break missingId;
      }

      id = R.id.country_selection_scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.country_selection_second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // separatorView is a plain View, so this lookup accepts any widget type. The typed lookups
      // above and below throw ClassCastException on a wrong type instead.
      id = R.id.country_selection_separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.country_selection_subtitle_text_view;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.country_selection_text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Runs only after all seven lookups returned non-null. The root cast fails with
      // ClassCastException if the layout root is not a LinearLayout.
      return new AlexaInitialSetupCountrySelectionLayoutBinding((LinearLayout) rootView, button,
          captionTextView, scrollView, secondButton, separatorView, subtitleTextView, textView);
    }
    // getResourceName turns the id left by the last assignment into a readable resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
