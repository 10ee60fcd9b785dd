/*
 * Binds one row of a single choice list to its ImageView, TextView and RadioButton. inflate loads
 * R.layout.selectdialog_singlechoice_item_layout unattached, adds it to the parent only on
 * request, and calls bind. bind looks up icon, label and radio_button in that order. It stops at
 * the first one missing and names it in a NullPointerException; otherwise it casts the root to
 * LinearLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A row of a single choice list: icon, label and radio button.
 */
public final class SelectdialogSinglechoiceItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  /**
   * Found under id radio_button. The rest of the row uses the same icon and label ids as the
   * multiple choice row.
   */
  @NonNull
  public final RadioButton radioButton;

  /**
   * Private, so only bind creates instances, after all three lookups have returned views.
   */
  private SelectdialogSinglechoiceItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView label, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectdialogSinglechoiceItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectdialogSinglechoiceItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the row's own root. addView needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.selectdialog_singlechoice_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectdialogSinglechoiceItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each null lookup breaks out of the labeled block with id still naming that view.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Reached only if icon and label were both found. If all three are missing, only icon is
      // reported.
      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a root of another type throws ClassCastException only
      // when every child exists.
      return new SelectdialogSinglechoiceItemLayoutBinding((LinearLayout) rootView, icon, label, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
