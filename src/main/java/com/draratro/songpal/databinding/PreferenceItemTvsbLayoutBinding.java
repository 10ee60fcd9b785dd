/*
 * Binds the layout R.layout.v4, rooted at a LinearLayout, to two image views, two text views and
 * two linear layouts. Four of the six IDs are framework IDs (icon, summary, title, widget_frame),
 * while T5 and D6 belong to the app. bind checks the six IDs in sequence and throws a
 * NullPointerException with the first absent ID's resource name. inflate only creates the tree and
 * defers to bind.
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

public final class PreferenceItemTvsbLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout widgetFrame;

  /**
   * icon and imageView are both ImageViews, and summaryText and titleText are both TextViews. A
   * swapped argument pair would compile but bind the wrong views, so the call in bind must keep
   * this exact order.
   */
  private PreferenceItemTvsbLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icon, @NonNull LinearLayout linearLayout, @NonNull ImageView imageView,
      @NonNull TextView summaryText, @NonNull TextView titleText,
      @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.icon = icon;
    this.imageView = imageView;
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
  public static PreferenceItemTvsbLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceItemTvsbLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view is attached by hand only after inflation, so bind always sees that view
    // itself; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.v4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceItemTvsbLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Framework IDs come from the platform, so if one is missing, getResourceName below yields a
      // name in the android package, for example android:id/icon.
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

      id = R.id.D6;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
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
      return new PreferenceItemTvsbLayoutBinding((LinearLayout) rootView, icon, linearLayout,
          imageView, summaryText, titleText, widgetFrame);
    }
    // Only a break from the block above leads here, and id then names the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
