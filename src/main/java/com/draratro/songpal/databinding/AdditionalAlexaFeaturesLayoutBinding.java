/*
 * Inflates or wraps the additional_alexa_features_layout layout and collects its nine required
 * child views into final fields for the caller. Both inflate overloads reach bind, which looks the
 * views up one by one in a fixed order. It builds the binding only if every lookup succeeds. The
 * first lookup that returns null ends the search and becomes a NullPointerException naming that
 * id.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

/**
 * The additional Alexa features page: texts and call-outs in a scroll view, a link and two buttons.
 */
public final class AdditionalAlexaFeaturesLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView summaryTextView;

  @NonNull
  public final TextView detailTextView;

  @NonNull
  public final AlexaCallOutLayout callOutLayout;

  @NonNull
  public final AlexaCallOutLayout secondCallOutLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button secondButton;

  private AdditionalAlexaFeaturesLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ScrollView scrollView, @NonNull TextView summaryTextView, @NonNull TextView detailTextView, @NonNull AlexaCallOutLayout callOutLayout, @NonNull AlexaCallOutLayout secondCallOutLayout, @NonNull TextView textView, @NonNull View separatorView, @NonNull Button button, @NonNull Button secondButton) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.summaryTextView = summaryTextView;
    this.detailTextView = detailTextView;
    this.callOutLayout = callOutLayout;
    this.secondCallOutLayout = secondCallOutLayout;
    this.textView = textView;
    this.separatorView = separatorView;
    this.button = button;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalAlexaFeaturesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdditionalAlexaFeaturesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root. The root is
    // added to parent just when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.additional_alexa_features_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalAlexaFeaturesLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.scroll_view;
      // The generic lookup casts to the declared type at assignment. A view with this id that is
      // not a ScrollView fails with ClassCastException rather than being reported as missing.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.summary_text_view;
      TextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      id = R.id.detail_text_view;
      TextView detailTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailTextView == null) {
        break missingId;
      }

      id = R.id.call_out_layout;
      AlexaCallOutLayout callOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (callOutLayout == null) {
        break missingId;
      }

      id = R.id.second_call_out_layout;
      AlexaCallOutLayout secondCallOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondCallOutLayout == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.separator_view;
      // Typed as plain View, so any view type under separator_view is accepted.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // The order of these lookups decides which id the message reports. With button and
      // second_button both missing, only button is named, since the search stops at the first
      // null.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. Any other root type throws
      // ClassCastException here, after all nine children were found.
      return new AdditionalAlexaFeaturesLayoutBinding((RelativeLayout) rootView, scrollView, summaryTextView, detailTextView, callOutLayout, secondCallOutLayout, textView, separatorView, button, secondButton);
    }
    // getResourceName gives the full name of the id kept by the last assignment before the break,
    // so the message points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
