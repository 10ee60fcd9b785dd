/*
 * Wraps layout R.layout.w, a LinearLayout root, in final fields for eight child views: title,
 * icon, call-out, try button, separator, description, scroll view and footer. inflate builds the
 * view tree and bind fills the fields by id lookup. Every child is required, and bind stops at the
 * first one absent, throwing a NullPointerException that names that view's resource. A returned
 * object therefore has no null fields.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;

public final class AlexaSettingThingsToTryLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the custom AlexaCallOutLayout, so the view with id V1 must be of that class for the
   * assignment to succeed.
   */
  @NonNull
  public final AlexaCallOutLayout callOutLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Kept as a plain View because it is only located by id. It is still required, unlike the
   * nullable divider views in the setup-completed binding.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final Button tryButton;

  @NonNull
  public final TextView titleText;

  private AlexaSettingThingsToTryLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AlexaCallOutLayout callOutLayout, @NonNull TextView descriptionText,
      @NonNull TextView footerText, @NonNull ImageView iconImage, @NonNull ScrollView scrollView,
      @NonNull View separatorView, @NonNull Button tryButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.callOutLayout = callOutLayout;
    this.descriptionText = descriptionText;
    this.footerText = footerText;
    this.iconImage = iconImage;
    this.scrollView = scrollView;
    this.separatorView = separatorView;
    this.tryButton = tryButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaSettingThingsToTryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaSettingThingsToTryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.w, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaSettingThingsToTryLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before the lookup, so when the block breaks, id is exactly the view that
      // was missing. For example, if z0 and C0 are both absent, only z0 is reported.
      id = R.id.z0;
      TextView _titleText = ViewBindings.findChildViewById(rootView, id);
      if (_titleText == null) {
        break missingId;
      }

      id = R.id.C0;
      ImageView _iconImage = ViewBindings.findChildViewById(rootView, id);
      if (_iconImage == null) {
        break missingId;
      }

      id = R.id.V1;
      AlexaCallOutLayout _callOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (_callOutLayout == null) {
        break missingId;
      }

      id = R.id.t2;
      Button _tryButton = ViewBindings.findChildViewById(rootView, id);
      if (_tryButton == null) {
        break missingId;
      }

      id = R.id.Z2;
      View _separatorView = ViewBindings.findChildViewById(rootView, id);
      if (_separatorView == null) {
        break missingId;
      }

      // r3 here is the description text, while the setup-completed layout uses r3 for its title.
      // Ids resolve per root, so each binding sees its own view.
      id = R.id.r3;
      TextView _descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (_descriptionText == null) {
        break missingId;
      }

      // The same rb id serves as the scroll view in the license and battery layouts too.
      id = R.id.rb;
      ScrollView _scrollView = ViewBindings.findChildViewById(rootView, id);
      if (_scrollView == null) {
        break missingId;
      }

      id = R.id.Sd;
      TextView _footerText = ViewBindings.findChildViewById(rootView, id);
      if (_footerText == null) {
        break missingId;
      }

      // A ClassCastException follows if bind is given a root that is not a LinearLayout, even when
      // all children are found.
      return new AlexaSettingThingsToTryLayoutBinding((LinearLayout) rootView, _callOutLayout,
          _descriptionText, _footerText, _iconImage, _scrollView, _separatorView, _tryButton,
          _titleText);
    }
    // Reached only through a break. The successful path returns inside the block, so this code
    // never runs when all eight views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
