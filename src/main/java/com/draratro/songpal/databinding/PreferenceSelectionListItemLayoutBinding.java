/*
 * Binds the layout R.layout.F4, whose root must be a LinearLayoutCheckable, to a linear layout, an
 * AppCompatRadioButton, summary and title text views and a widget frame. Both inflate overloads
 * create the tree and call bind. bind looks up the five IDs in order and passes them to the
 * private constructor only when all are found; otherwise it throws a NullPointerException naming
 * the first missing ID. getRoot returns the root as its own type, so callers need no cast to reach
 * LinearLayoutCheckable.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.LinearLayoutCheckable;

public final class PreferenceSelectionListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCheckable rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final AppCompatRadioButton radioButton;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout widgetFrame;

  /**
   * linearLayout and widgetFrame are both LinearLayouts and the two texts are both TextViews, so
   * argument order matters even though mistakes would compile.
   */
  private PreferenceSelectionListItemLayoutBinding(@NonNull LinearLayoutCheckable rootView,
      @NonNull LinearLayout linearLayout, @NonNull AppCompatRadioButton radioButton,
      @NonNull TextView summaryText, @NonNull TextView titleText,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.radioButton = radioButton;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayoutCheckable getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSelectionListItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceSelectionListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets bind receive the inflated root directly; passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.F4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSelectionListItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.T5;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.Pa;
      // If the view under Pa is not an AppCompatRadioButton, the generic lookup's implicit cast
      // throws ClassCastException before any null check.
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // This cast throws ClassCastException if rootView is not a LinearLayoutCheckable, after all
      // five lookups succeeded.
      return new PreferenceSelectionListItemLayoutBinding(
          (LinearLayoutCheckable) rootView, linearLayout, radioButton, summaryText, titleText,
          widgetFrame);
    }
    // Reached only through a break; a missing summary after T5 and Pa were found reports
    // android:id/summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
