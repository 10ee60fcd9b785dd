/*
 * Binds one row of a multiple choice list to its ImageView, TextView and CheckBox. inflate loads
 * R.layout.selectdialog_multiplechoice_item_layout unattached, adds it to the parent only on
 * request, and calls bind. bind looks up icon, label and check_box in that order. It stops at the
 * first one missing and names it in a NullPointerException; otherwise it casts the root to
 * LinearLayout.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A row of a multiple choice list: icon, label and check box.
 */
public final class SelectdialogMultiplechoiceItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  /**
   * Found under id check_box. The single choice row uses a RadioButton under radio_button in this
   * place.
   */
  @NonNull
  public final CheckBox checkBox;

  /**
   * Private, so only bind creates instances, after all three lookups have returned views.
   */
  private SelectdialogMultiplechoiceItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView label, @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectdialogMultiplechoiceItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectdialogMultiplechoiceItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the row's own root. A true attachToParent with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.selectdialog_multiplechoice_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectdialogMultiplechoiceItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A null lookup breaks out of the labeled block with id left at that view's id.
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

      // Example: if icon and label exist but check_box does not, the block exits with id =
      // R.id.check_box, and only that name appears in the message.
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all three lookups, so a root of another type throws
      // ClassCastException instead.
      return new SelectdialogMultiplechoiceItemLayoutBinding((LinearLayout) rootView, icon, label, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
