/*
 * Binds the setting description dialog layout to a TextView and a ListView. inflate loads
 * R.layout.setting_description_dialog unattached, adds it to the parent only on request, and calls
 * bind. bind looks up text_view first and list_view second. The first one missing is named in a
 * NullPointerException; otherwise the root is cast to LinearLayout and both views are stored.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A setting choice dialog: a header text over the list.
 */
public final class SettingDescriptionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ListView listView;

  /**
   * Private, so only bind creates instances, after both lookups have returned views.
   */
  private SettingDescriptionDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView textView, @NonNull ListView listView) {
    this.rootView = rootView;
    this.textView = textView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDescriptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingDescriptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the dialog's own root. A true attachToParent needs a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.setting_description_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDescriptionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A failed lookup breaks out of the labeled block with id still naming that view.
    missingId: {
      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Checked only after text_view is found. If both are absent, the message names text_view
      // alone.
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, so a root of another type throws ClassCastException only
      // when both children exist.
      return new SettingDescriptionDialogBinding((LinearLayout) rootView, textView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
