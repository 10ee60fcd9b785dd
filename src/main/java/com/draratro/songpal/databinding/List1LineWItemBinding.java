/*
 * Binds a one-line RelativeLayout row of a TextView and an androidx SwitchCompat. bind requires
 * both, checking summary_text first and switch_button second, and throws a NullPointerException
 * with the resource name of the first one missing.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

/**
 * A one-line row with a text and a switch.
 */
public final class List1LineWItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView summaryText;

  /**
   * Typed as the AppCompat SwitchCompat, not the platform Switch, so the view under switch_button
   * must be a SwitchCompat or the assignment throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchButton;

  private List1LineWItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView summaryText, @NonNull SwitchCompat switchButton) {
    this.rootView = rootView;
    this.summaryText = summaryText;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static List1LineWItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static List1LineWItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fixed layout list_1line_w_item is inflated detached; whether it joins the parent is
    // decided only by the attachToParent check.
    View root = inflater.inflate(R.layout.list_1line_w_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static List1LineWItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.switch_button;
      SwitchCompat switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; the two children were found among its descendants and
      // are stored by reference in the constructor.
      return new List1LineWItemBinding((RelativeLayout) rootView, summaryText, switchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
