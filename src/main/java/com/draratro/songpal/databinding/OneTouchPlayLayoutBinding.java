/*
 * Binds the one-touch play screen layout. inflate builds the view tree from the layout resource
 * and hands the root to bind. bind requires five views, two texts, a header, a list and a footer,
 * and throws on the first one it cannot find. A sixth view, the footer text, is optional and
 * stored as null when the layout lacks it.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class OneTouchPlayLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * A ListView, so items are supplied through an adapter set by callers.
   */
  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * May be null, so callers must check before setting its text.
   */
  @Nullable
  public final TextView footerText;

  /**
   * Private, so instances come only from bind, where the five required views have been verified.
   */
  private OneTouchPlayLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull LinearLayout headerLayout,
      @NonNull ListView listView, @NonNull LinearLayout footerLayout,
      @Nullable TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.headerLayout = headerLayout;
    this.listView = listView;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OneTouchPlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneTouchPlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes bind receive the layout's own root. The optional addView
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.one_touch_play_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneTouchPlayLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID being checked. It is updated only for required views, so it never holds
    // footer_text.
    int id;
    missingId: {
      id = R.id.play_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.play_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // Present only in some layout variants, so it may be null.
      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.footer_text);

      // Reached only when the five required views were found. footerText is passed as found,
      // possibly null.
      return new OneTouchPlayLayoutBinding((RelativeLayout) rootView, titleText, subtitleText,
          headerLayout, listView, footerLayout, footerText);
    }
    // The message names the first required ID whose lookup failed. For example, a missing
    // list_view stops bind before footer_layout is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
