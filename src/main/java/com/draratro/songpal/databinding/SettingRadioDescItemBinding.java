/*
 * Binds the views of the setting_radio_desc_item layout. inflate creates the layout and hands its
 * root to bind, which looks up the radio button, title and description by id and wraps them with
 * the root. If a view is absent, bind fails with a NullPointerException that names the first
 * missing id. The fields never change after that, and getRoot returns the LinearLayout that was
 * inflated or passed in.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A row of a setting choice: radio button, title and description.
 */
public final class SettingRadioDescItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  private SettingRadioDescItemBinding(@NonNull LinearLayout rootView, @NonNull RadioButton radioButton, @NonNull TextView titleText, @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingRadioDescItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingRadioDescItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the layout's own root and not the parent; the
    // parent is still passed so the root gets layout params for it. Attaching is done afterwards
    // by addView, only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.setting_radio_desc_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingRadioDescItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // If the passed root is not a LinearLayout, this cast throws ClassCastException.
      return new SettingRadioDescItemBinding((LinearLayout) rootView, radioButton, titleText, descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
