/*
 * Binds the layout R.layout.w4, rooted at a LinearLayout, to an icon, a linear layout, summary and
 * title text views and a widget frame. Its fields, IDs and lookup order are the same as in
 * PreferenceItemTypeALayoutBinding; only the inflated layout differs. A change to the views of one
 * layout is not reflected in the other class. bind stops at the first ID it cannot find and throws
 * a NullPointerException with that ID's resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class PreferenceItemTypeAFocusLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout widgetFrame;

  /**
   * summaryText and titleText share a type, so swapping them in a call would compile yet bind each
   * field to the other view.
   */
  private PreferenceItemTypeAFocusLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icon, @NonNull LinearLayout linearLayout, @NonNull TextView summaryText,
      @NonNull TextView titleText, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.icon = icon;
    this.linearLayout = linearLayout;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceItemTypeAFocusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceItemTypeAFocusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the inflated view itself for bind; a true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.w4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceItemTypeAFocusLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup; if icon and T5 are found but summary is not, id is
    // android.R.id.summary at the break.
    missingId: {
      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.T5;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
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

      // This cast throws ClassCastException if rootView is not a LinearLayout.
      return new PreferenceItemTypeAFocusLayoutBinding((LinearLayout) rootView, icon, linearLayout,
          summaryText, titleText, widgetFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
