/*
 * Binds a one-line RelativeLayout row of a ScalableListDeviceImageView, a TextView and a CheckBox,
 * all required. Both inflate overloads end in bind, which searches below the root for
 * device_image_view, text_view and check_box in that order and throws a NullPointerException
 * naming the first one absent. Otherwise it casts the root to RelativeLayout and returns the
 * binding.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.ScalableListDeviceImageView;

/**
 * A one-line row with a device image, a name and a check box.
 */
public final class List1LineVPlusItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared with the app's ScalableListDeviceImageView class, so the lookup's assignment fails
   * with ClassCastException if the view under this id is another type.
   */
  @NonNull
  public final ScalableListDeviceImageView deviceImageView;

  @NonNull
  public final TextView textView;

  /**
   * Non-null like the other fields; a row without a check box cannot be bound by this class.
   */
  @NonNull
  public final CheckBox checkBox;

  private List1LineVPlusItemBinding(@NonNull RelativeLayout rootView, @NonNull ScalableListDeviceImageView deviceImageView, @NonNull TextView textView, @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.deviceImageView = deviceImageView;
    this.textView = textView;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static List1LineVPlusItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false here give a detached root with no parent layout params, for callers
    // that place it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static List1LineVPlusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_1line_v_plus_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static List1LineVPlusItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.device_image_view;
      ScalableListDeviceImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.check_box;
      // Reached only when the image and the text were found; a missing check box alone makes the
      // message name check_box.
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      return new List1LineVPlusItemBinding((RelativeLayout) rootView, deviceImageView, textView, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
